/*
 * Hides or shows the on-screen keyboard through the system InputMethodManager.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class WMKeyboardUtils {
    public static void hideSoftKeyboardFor(Context ctx, View view) {

        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With a view, the keyboard is closed for that view's window; without one, an Activity
        // context instead has its window set to keep the keyboard hidden, and any other context is
        // left unchanged.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            if (ctx instanceof Activity)
                ((Activity) ctx).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void showSoftKeyboardFor(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
