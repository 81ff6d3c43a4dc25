/*
 * A toast body built from a layout with one text view. setMessage renders HTML into the text, and
 * showToast wraps this view in a new centered Toast. A static field keeps the most recent toast
 * across all instances, so each new show first cancels the one before.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.android.commons.R;

public class WMToast extends LinearLayout {
    /**
     * Static, so it is shared by every WMToast instance.
     */
    private static Toast lastToast = null;
    private TextView dialogText;
    private Context context;

    /**
     * @param ctx  - The context to use.  Usually your {@link android.app.Application} or
     *                 {@link android.app.Activity} object.
     */
    public WMToast(Context ctx) {
        super(ctx);
        this.context = ctx;
        ((LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast, this, true);
        initUI();
    }

    private void initUI() {
        dialogText = (TextView) findViewById(R.id.wm_dialog_text);
    }

    public void setMessage(String message) {
        // A null or empty message becomes empty text instead of being passed to Html.fromHtml.
        dialogText.setText(TextUtils.isEmpty(message) ? "" : Html.fromHtml(message));
    }

    synchronized public void showToast(boolean delay) {
        if (lastToast != null) {
            // Any error from cancelling the old toast is ignored, so the new one is still shown.
            try {
                lastToast.cancel();
            } catch (Throwable e) {
            }
        }
        lastToast = new Toast(this.context);
        lastToast.setView(this);
        // true gives LENGTH_LONG and false gives LENGTH_SHORT.
        lastToast.setDuration(delay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        lastToast.setGravity(Gravity.CENTER, 0, 0);
        lastToast.show();
    }
}
