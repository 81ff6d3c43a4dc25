/*
 * Wraps the default SharedPreferences, the same store that PreferenceTools and RTSecurePrefs use.
 * Every method turns the resource id into its string first, so an unknown id throws
 * Resources.NotFoundException before the store is touched.
 */
package eu.branebex.labs.android.robotools.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the default SharedPreferences. Each key is the text of the given string
 * resource id.
 */
public class RTPrefs
{

    public static String getString(Context ctx, int keyId, String def)
    {
        return prefs(ctx).getString(ctx.getString(keyId), def);
    }

    public static void setString(Context ctx, int keyId, String value)
    {
        // Each write commits synchronously and ignores the result. Reading a key with a different
        // type from the one it was written with throws ClassCastException.
        prefs(ctx).edit().putString(ctx.getString(keyId), value).commit();
    }

    public static boolean getBoolean(Context ctx, int keyId, boolean def)
    {
        return prefs(ctx).getBoolean(ctx.getString(keyId), def);
    }

    public static void setBoolean(Context ctx, int keyId, boolean value)
    {
        prefs(ctx).edit().putBoolean(ctx.getString(keyId), value).commit();
    }

    public static int getInt(Context ctx, int keyId, int def)
    {
        return prefs(ctx).getInt(ctx.getString(keyId), def);
    }

    public static void setInt(Context ctx, int keyId, int value)
    {
        prefs(ctx).edit().putInt(ctx.getString(keyId), value).commit();
    }

    public static void remove(Context ctx, int keyId)
    {
        // Removing an absent key changes nothing but still commits.
        prefs(ctx).edit().remove(ctx.getString(keyId)).commit();
    }

    private static SharedPreferences prefs(Context ctx)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
