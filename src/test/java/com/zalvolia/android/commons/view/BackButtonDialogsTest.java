/*
 * Robolectric tests of the two back-button choice screens, BackButtonActionDialog and
 * BackButtonBehaviourActivityDialog, whose rows are WMItems inside digiseller_product_buy_list.
 * start() builds a screen and adds the cfg extra for the back-press case. Tapping a row finishes
 * the screen and writes two preference flags, which are read back through PreferenceTools. A test
 * starts screens one after another, so each later start sees the flags saved by the earlier tap.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.PreferenceTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackButtonDialogsTest {

    /**
     * Child indexes of the three choice rows.
     */
    private static final int EXIT = 0, HOME = 1, ASK = 2;

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Activity start(Class<? extends Activity> screen, boolean fromBackPress) {
        // A cfg extra of true is the back-press case, where the ask row is hidden.
        Intent i = new Intent().setClassName("ru.zenvino", screen.getName());
        if (fromBackPress) {
            i.putExtra("cfg", true);
        }
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static WMItem row(Activity a, int index) {
        return (WMItem) ((LinearLayout) a.findViewById(R.id.digiseller_product_buy_list)).getChildAt(index);
    }

    private static void tap(Activity a, int index) {
        row(a, index).findViewById(R.id.root).performClick();
        assertTrue(a.isFinishing());
    }

    private static boolean radioOn(Activity a, int index) {
        ImageView radio = (ImageView) row(a, index).findViewById(R.id.action_arrow);
        // A row counts as selected when its action_arrow image was created from btn_radio_on.
        return shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.btn_radio_on;
    }

    private void assertFlags(boolean logout, boolean ask) {
        assertEquals(logout, PreferenceTools.isLogoutOnBackButtonPress(ctx));
        assertEquals(ask, PreferenceTools.isLogoutOnBackButtonPressQuestionEveryTime(ctx));
    }

    @Test
    public void actionDialogStoresTappedChoice() {
        Activity a = start(BackButtonActionDialog.class, false);
        assertEquals(View.GONE, a.findViewById(R.id.remember_selection).getVisibility());
        assertTrue(row(a, ASK).isChecked());
        assertFalse(row(a, EXIT).isChecked());
        tap(a, EXIT);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Choosing exit turns logout on and asking off.
        assertFlags(true, false);
    }

    @Test
    public void rememberCheckboxDecidesAsking() {
        Activity a = start(BackButtonActionDialog.class, true);
        // In the back-press case the ask row is hidden, remember_selection is shown, and home is
        // marked at first.
        assertEquals(View.GONE, row(a, ASK).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.remember_selection).getVisibility());
        assertTrue(row(a, HOME).isChecked());
        tap(a, HOME);
        // Trace: without touching remember_selection, choosing home stores logout off and asking
        // on. After tapping remember_selection_title, choosing exit stores logout on and asking
        // off.
        assertFlags(false, true);

        a = start(BackButtonActionDialog.class, true);
        a.findViewById(R.id.remember_selection_title).performClick();
        tap(a, EXIT);
        assertFlags(true, false);

        // Without cfg, the stored exit choice is marked, and choosing ask stores logout off with
        // asking on.
        a = start(BackButtonActionDialog.class, false);
        assertTrue(row(a, EXIT).isChecked());
        tap(a, ASK);
        assertFlags(false, true);
    }

    @Test
    public void behaviourDialogMarksAndStoresChoice() {
        Activity a = start(BackButtonBehaviourActivityDialog.class, false);
        assertTrue(radioOn(a, ASK));
        tap(a, EXIT);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFlags(true, false);

        a = start(BackButtonBehaviourActivityDialog.class, false);
        assertTrue(radioOn(a, EXIT) && !radioOn(a, HOME) && !radioOn(a, ASK));
        tap(a, ASK);
        assertFlags(false, true);

        a = start(BackButtonBehaviourActivityDialog.class, true);
        assertEquals(View.GONE, row(a, ASK).getVisibility());
        assertTrue(radioOn(a, HOME));
        // Cancel finishes with RESULT_CANCELED and leaves the flags as the previous tap stored
        // them.
        a.findViewById(R.id.cancel_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFlags(false, true);
    }
}
