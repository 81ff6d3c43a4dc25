/*
 * Stores settings and activation state through RTPrefs, and keeps the seed and the PIN check value
 * in RTSecurePrefs. The RTSecurePrefs password must be set by applyPin before each secure read or
 * write. Activation is detected by a non-empty seed entry. setActivationData writes the email,
 * code and seed, and removeActivationData clears them and resets the guard counters. verifyPIN
 * uses the guard settings: every wrong PIN uses up one attempt, and the last attempt wipes the
 * activation data.
 */
package ru.zenvino.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalvolia.android.commons.PreferenceTools;

import eu.branebex.labs.android.robotools.settings.RTPrefs;
import eu.branebex.labs.android.robotools.settings.RTSecurePrefs;

import ru.zenvino.R;
import ru.zenvino.crypt.AccountDeletedException;

public class EnumPrefs extends PreferenceTools
{

    public static boolean isActivated(final Context ctx)
    {
        // Reads the seed key as a plain string; any non-empty value counts as activated, and
        // removeActivationData makes this false again.
        return !TextUtils.isEmpty(
                RTPrefs.getString(
                        ctx,
                        R.string.enum_pref_seed,
                        ""));
    }

    /**
     * Order: store the email, drop the old seed entry, store the code, then write the seed under
     * the new PIN.
     */
    public static void setActivationData(final Context ctx, final String email, final String activationCode, final Long[] seed, final String newPin)
            throws Exception
    {
        RTPrefs.setString(ctx, R.string.enum_pref_email, email);
        RTPrefs.remove(ctx, R.string.enum_pref_seed_old);
        setActivationCode(ctx, activationCode);
        setSeed(ctx, seed, newPin);
    }

    public static void setActivationData(final Context ctx, final String email, final String activationCode, final long[] seed, final String newPin)
            throws Exception
    {
        RTPrefs.setString(ctx, R.string.enum_pref_email, email);
        RTPrefs.remove(ctx, R.string.enum_pref_seed_old);
        setActivationCode(ctx, activationCode);
        setSeed(ctx, seed, newPin);
    }

    private static void setActivationCode(final Context ctx, final String activationCode)
    {
        RTPrefs.setString(ctx, R.string.enum_pref_activation_code, activationCode);
    }

    /**
     * Unboxes through toSimpleLong, so a null element in seed throws a NullPointerException before
     * anything is written.
     */
    public static void setSeed(final Context ctx, final Long[] seed, final String newPin)
            throws Exception
    {
        applyPin(ctx, newPin);
        RTSecurePrefs.setLongArray(ctx, R.string.enum_pref_seed, toSimpleLong(seed));
    }

    public static void setSeed(final Context ctx, final long[] seed, final String newPin)
    {
        applyPin(ctx, newPin);
        RTSecurePrefs.setLongArray(ctx, R.string.enum_pref_seed, seed);
    }

    /**
     * The result depends on which PIN is applied; the seed is read under the pin argument.
     */
    public static Long[] getSeed(final Context ctx, String pin)
    {
        applyPin(ctx, pin);
        return toLongClassArray(RTSecurePrefs.getLongArray(ctx, R.string.enum_pref_seed));
    }

    public static String getActivationCode(final Context ctx)
    {
        return RTPrefs.getString(ctx, R.string.enum_pref_activation_code, "");
    }

    public static boolean isFastScanEnabled(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_fastscan, false);
    }

    public static boolean isLoudScanEnabled(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_silentscan, true);
    }

    public static void setFastScanEnabled(final Context ctx, boolean enabled)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_fastscan, enabled);
    }

    public static void setLoudScanEnabled(final Context ctx, boolean enabled)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_silentscan, enabled);
    }

    public static boolean isPINInstalled(final Context ctx)
    {
        return !TextUtils.isEmpty(RTPrefs.getString(ctx, R.string.enum_pref_pinchk, ""));
    }

    /**
     * With no PIN check stored, this returns true for any input. A null pin throws inside the try
     * and counts as a failure.
     */
    public static boolean verifyPIN(final Context ctx, String pin)
    {
        boolean result = true;

        if (isPINInstalled(ctx))
        {
            System.err.println(">>> new pin verify start");
            result = false;
            try
            {
                applyPin(ctx, pin);
                // The stored check value is read under the candidate PIN and must equal it
                // exactly; "-----" is the fallback when nothing is read.
                result = pin.equals(RTSecurePrefs.getString(ctx, R.string.enum_pref_pinchk, "-----"));
            } catch (Exception ignored)
            {

            }
            // A guard value of 0 turns off the attempt counter. With the default of 3 and 3
            // attempts left, wrong PINs leave 2, then 1, and the third wipes the data and throws.
            if (!result && getGuardTimeout(ctx) > 0)
            {
                int to = getGuardAttemptsLeft(ctx);
                if (to <= 1)
                {
                    removeActivationData(ctx);
                    throw new AccountDeletedException();
                }
                RTPrefs.setInt(ctx, R.string.enum_pref_guard_left, to - 1);
            }
            if (result && getGuardTimeout(ctx) > 0)
            {
                // A correct PIN refills the attempts to the full guard value.
                RTPrefs.setInt(ctx, R.string.enum_pref_guard_left, getGuardTimeout(ctx));
            }
        }

        return result;
    }

    public static void changePIN(final Context ctx, final String currentPIN, final String newPIN)
            throws Exception
    {

        // verifyPIN may itself throw AccountDeletedException, and a wrong PIN also uses up an
        // attempt.
        if (!verifyPIN(ctx, currentPIN))
        {
            throw new SecurityException("Invalid PIN");
        }

        applyPin(ctx, currentPIN);
        // The seed is read while the current PIN is applied; it is rewritten only after the new
        // PIN is applied.
        Long[] seed = getSeed(ctx, currentPIN);
        applyPin(ctx, newPIN);

        // An empty new PIN removes the check value, so isPINInstalled becomes false and verifyPIN
        // accepts anything.
        if (TextUtils.isEmpty(newPIN))
        {
            RTPrefs.remove(ctx, R.string.enum_pref_pinchk);
        } else
        {
            RTSecurePrefs.setString(ctx, R.string.enum_pref_pinchk, newPIN);
        }

        setSeed(ctx, seed, newPIN);
    }

    /**
     * Removing the seed ends activation; the guard and attempts are both reset to 3.
     */
    public static void removeActivationData(final Context ctx)
    {
        RTPrefs.remove(ctx, R.string.enum_pref_activation_code);
        RTPrefs.remove(ctx, R.string.enum_pref_email);
        RTPrefs.setInt(ctx, R.string.enum_pref_guard, 3);
        RTPrefs.setInt(ctx, R.string.enum_pref_guard_left, 3);
        RTPrefs.remove(ctx, R.string.enum_pref_fastscan);
        RTPrefs.remove(ctx, R.string.enum_pref_pinprompt);
        RTPrefs.remove(ctx, R.string.enum_pref_seed);
        RTPrefs.remove(ctx, R.string.enum_pref_pinchk);
        setParanoidMode(ctx, false);
    }

    public static boolean isAutoCloseEnabled(final Context ctx)
    {
        // Enabled by default, because the stored timeout falls back to 15.
        return getAutocloseTimeout(ctx) > 0;
    }

    public static boolean isVibrateOnTap(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_vot, false);
    }

    public static void setVibrateOnTap(final Context ctx, boolean enabled)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_vot, enabled);
    }

    public static boolean isVibrateOnResponce(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_voc, false);
    }

    public static void setVibrateOnResponce(final Context ctx, boolean enabled)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_voc, enabled);
    }

    public static int getAutocloseTimeout(final Context ctx)
    {
        return RTPrefs.getInt(ctx, R.string.enum_pref_autocloseto, 15);
    }

    public static void setAutocloseTimeout(final Context ctx, int to)
    {
        RTPrefs.setInt(ctx, R.string.enum_pref_autocloseto, to);
    }

    public static boolean wasPromptedForPINInstallation(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_pinprompt, false);
    }

    public static void setPromptedForPIN(final Context ctx)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_pinprompt, true);
    }

    public static int getGuardTimeout(final Context ctx)
    {
        return RTPrefs.getInt(ctx, R.string.enum_pref_guard, 3);
    }

    public static void setGuardTimeout(final Context ctx, int to)
    {
        RTPrefs.setInt(ctx, R.string.enum_pref_guard, to);
        RTPrefs.setInt(ctx, R.string.enum_pref_guard_left, to);
    }

    public static int getGuardAttemptsLeft(final Context ctx)
    {
        // Falls back to the guard value when no count has been stored yet.
        return RTPrefs.getInt(ctx, R.string.enum_pref_guard_left, getGuardTimeout(ctx));
    }

    public static boolean isBackShouldLogoff(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_backwilllogout, false);
    }

    public static void setBackShouldLogoff(final Context ctx, boolean val)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_backwilllogout, val);
    }

    public static boolean isUIAuthorized(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_uiauth, false);
    }

    public static void setUIAuthorized(final Context ctx, boolean val)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_uiauth, val);
    }

    public static boolean isParanoidMode(final Context ctx)
    {
        return RTPrefs.getBoolean(ctx, R.string.enum_pref_paranoid, false);
    }

    public static void setParanoidMode(final Context ctx, boolean val)
    {
        RTPrefs.setBoolean(ctx, R.string.enum_pref_paranoid, val);
    }

    private static long[] toSimpleLong(Long[] seed)
    {
        long[] ss = new long[seed.length];
        for (int i = 0; i < seed.length; i++)
        {
            ss[i] = seed[i];
        }
        return ss;
    }

    private static Long[] toLongClassArray(long[] seed)
    {
        Long[] ss = new Long[seed.length];
        for (int i = 0; i < seed.length; i++)
        {
            ss[i] = Long.valueOf(seed[i]);
        }
        return ss;
    }

    private static void applyPin(final Context ctx, String pin)
    {
        // A null or empty PIN is replaced by one fixed default, so data saved without a PIN is
        // read back with that same password.
        RTSecurePrefs.setPassword(ctx, (TextUtils.isEmpty(pin) ? "12345" : pin), false, false, false, false);
    }
}
