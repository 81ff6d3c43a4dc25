/*
 * Shared activity helpers that lock orientation, return to the main screen, and set up the custom
 * action bar.
 */
package ru.zenvino.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zalvolia.android.commons.AppTools;

import ru.zenvino.R;
import ru.zenvino.app.view.EMainActivity;

public class EnumUIUtils
{
    public static void forcePortraitModeForNonTablets(final Activity ctx)
    {
        // Portrait is forced on every device before Honeycomb, and afterwards on every screen
        // whose size class is not xlarge.
        if (
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        ||
                        ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) // large tablets
                )
        {
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void goHome(final Activity ctx)
    {
        // Vibrates only when the vibrate-on-tap setting is on.
        if (EnumPrefs.isVibrateOnTap(ctx))
        {
            AppTools.vibrate(ctx);
        }

        // CLEAR_TOP removes the activities above an existing main activity, and finishing the
        // caller keeps it off the back stack.
        ctx.startActivity(new Intent(ctx, EMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ctx.finish();
    }

    public static void setupActionBar(SherlockActivity act, int title, final boolean enableBack)
    {
        ActionBar ab = act.getSupportActionBar();
        // Nothing is set up when the activity has no action bar.
        if (ab != null)
        {
            ab.show();
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.ics_ab_title, null);
            // A title of 0 or less keeps the text from the layout; any positive value is used as a
            // string resource id.
            if (title > 0) ((TextView) v.findViewById(R.id.title)).setText(title);

            v.findViewById(R.id.ddd).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    v.showContextMenu();
                    // This vibration ignores the vibrate-on-tap setting.
                    AppTools.vibrate(v.getContext());
                }
            });
            ab.setCustomView(v);
            ab.setDisplayHomeAsUpEnabled(false);
            // enableBack only makes the home icon clickable; the up arrow stays hidden.
            ab.setHomeButtonEnabled(enableBack);
            ab.setIcon(R.drawable.ab_enum_logo);
        }
    }
}
