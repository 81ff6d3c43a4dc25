/*
 * Exercises RTSecurePrefs, which encrypts values under the password given to setPassword and keeps
 * them in RTPrefs under the same key. The tests read the raw RTPrefs value to check it is neither
 * empty nor plaintext. They then switch passwords, or write corrupted raw values, and expect reads
 * to throw SecurityException rather than return a default.
 */
package eu.branebex.labs.android.robotools.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenvino.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RTSecurePrefsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets the active password with all four boolean flags false; the tests call it again between
     * reads to change the key.
     */
    private void password(String p) {
        RTSecurePrefs.setPassword(ctx, p, false, false, false, false);
    }

    /**
     * Reading must throw SecurityException; returning any value, even the default, fails the test.
     */
    private void assertUnreadable() {
        try {
            RTSecurePrefs.getString(ctx, R.string.enum_pref_pinchk, "def");
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void storedTextIsEncryptedAndOnlyItsPasswordReadsIt() {
        password("1111");
        // Before anything is stored, the default comes back rather than an exception.
        assertEquals("def", RTSecurePrefs.getString(ctx, R.string.enum_pref_pinchk, "def"));
        RTSecurePrefs.setString(ctx, R.string.enum_pref_pinchk, "1111");
        String stored = RTPrefs.getString(ctx, R.string.enum_pref_pinchk, "");
        assertFalse(stored.isEmpty() || stored.equals("1111"));
        assertEquals("1111", RTSecurePrefs.getString(ctx, R.string.enum_pref_pinchk, "def"));
        // A thousand other passwords must all be refused, so a wrong key is detected instead of
        // yielding garbage text.
        for (int i = 0; i < 1000; i++) {
            password("pw" + i);
            assertUnreadable();
        }
        password("1111");
        // An empty string is stored and read back as empty, which differs from the absent case
        // that returns the default.
        RTSecurePrefs.setString(ctx, R.string.enum_pref_pinchk, "");
        assertEquals("", RTSecurePrefs.getString(ctx, R.string.enum_pref_pinchk, "def"));
    }

    @Test
    public void longArraysRoundTripAndMalformedValuesAreRejected() {
        password("12345");
        assertNull(RTSecurePrefs.getLongArray(ctx, R.string.enum_pref_seed));
        // 6000 entries plus -1 and both long extremes check that a large array and full 64-bit
        // values survive the round trip.
        long[] seed = new long[6000];
        for (int i = 0; i < seed.length; i++) {
            seed[i] = i % 256;
        }
        seed[1] = -1;
        seed[2] = Long.MAX_VALUE;
        seed[3] = Long.MIN_VALUE;
        RTSecurePrefs.setLongArray(ctx, R.string.enum_pref_seed, seed);
        assertFalse(RTPrefs.getString(ctx, R.string.enum_pref_seed, "").isEmpty());
        assertArrayEquals(seed, RTSecurePrefs.getLongArray(ctx, R.string.enum_pref_seed));
        RTSecurePrefs.setLongArray(ctx, R.string.enum_pref_seed, new long[0]);
        assertEquals(0, RTSecurePrefs.getLongArray(ctx, R.string.enum_pref_seed).length);

        // Each raw value is written straight through RTPrefs, bypassing encryption. Empty, too
        // short, not base64, and a base64 string not produced by RTSecurePrefs must all make
        // reading throw.
        for (String bad : new String[]{"", "AAAA", "not base64!", "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVo="}) {
            RTPrefs.setString(ctx, R.string.enum_pref_pinchk, bad);
            assertUnreadable();
        }
    }
}
