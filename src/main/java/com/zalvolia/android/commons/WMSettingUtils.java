/*
 * Adds and removes change listeners on the app's default SharedPreferences.
 */
package com.zalvolia.android.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WMSettingUtils {



    public static void registerOnSettingsChangeListener(Context ctx, SharedPreferences.OnSharedPreferenceChangeListener aListener) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        // SharedPreferences keeps only a weak reference to the listener, so the caller must hold
        // it to keep getting callbacks and must pass that same instance to unregister.
        prefs.registerOnSharedPreferenceChangeListener(aListener);
    }

    public static void unregisterOnSettingsChangeListener(Context ctx, SharedPreferences.OnSharedPreferenceChangeListener aListener) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.unregisterOnSharedPreferenceChangeListener(aListener);
    }
}
