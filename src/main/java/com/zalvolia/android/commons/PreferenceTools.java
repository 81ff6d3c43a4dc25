/*
 * Reads and writes booleans in the app's default SharedPreferences. The two back-button flags are
 * fixed keys over the shared getBoolean, and all writes go through setBoolean.
 */
package com.zalvolia.android.commons;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Back-button settings (leave the app, or ask every time) and a plain boolean lookup, all in the
 * default SharedPreferences. By default the user is asked every time and back does not log out.
 */
public class PreferenceTools {

    private static final String KEY_LOGOUT_ON_BACK = "wm_logout_on_back";
    private static final String KEY_LOGOUT_ON_BACK_ASK = "wm_logout_on_back_ask";

    /**
     * Any key can be read here, but a key stored with a non-boolean type makes SharedPreferences
     * throw ClassCastException.
     */
    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, def);
    }

    private static void setBoolean(Context ctx, String key, boolean value) {
        // commit writes before returning, and its success flag is dropped.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).commit();
    }

    public static boolean isLogoutOnBackButtonPress(Context ctx) {
        return getBoolean(ctx, KEY_LOGOUT_ON_BACK, false);
    }

    public static void setLogoutOnBackButtonPress(Context ctx, boolean logout) {
        setBoolean(ctx, KEY_LOGOUT_ON_BACK, logout);
    }

    public static boolean isLogoutOnBackButtonPressQuestionEveryTime(Context ctx) {
        return getBoolean(ctx, KEY_LOGOUT_ON_BACK_ASK, true);
    }

    public static void setLogoutOnBackButtonPressQuestionEveryTime(Context ctx, boolean ask) {
        setBoolean(ctx, KEY_LOGOUT_ON_BACK_ASK, ask);
    }
}
