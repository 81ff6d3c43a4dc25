/*
 * Robolectric tests of EnumPrefs on an account that TestServer activates before each test. One
 * test checks that the PIN gates PIN changes and the seed; the other checks how the guard counts
 * wrong PINs, resets, switches off and deletes the account.
 */
package ru.zenvino.util;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenvino.TestServer;
import ru.zenvino.crypt.AccountDeletedException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EnumPrefsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.activate(ctx);
    }

    @Test
    public void pinGuardsTheSeed() throws Exception {
        // With no PIN installed, the test expects verifyPIN to accept this PIN; an empty old PIN
        // then installs the first one.
        assertTrue(EnumPrefs.verifyPIN(ctx, "0000"));
        EnumPrefs.changePIN(ctx, "", "1234");
        assertTrue(EnumPrefs.isPINInstalled(ctx));
        assertTrue(EnumPrefs.verifyPIN(ctx, "1234"));
        assertFalse(EnumPrefs.verifyPIN(ctx, "4321"));
        try {
            EnumPrefs.changePIN(ctx, "4321", "5678");
            fail();
        } catch (SecurityException expected) {
        }
        // The right PIN must unlock exactly the seed TestServer handed out, and a wrong one
        // throws.
        assertArrayEquals(TestServer.seed(), EnumPrefs.getSeed(ctx, "1234"));
        try {
            EnumPrefs.getSeed(ctx, "5678");
            fail();
        } catch (SecurityException expected) {
        }
        // Changing to an empty PIN removes the PIN, after which the seed is read with a null PIN.
        EnumPrefs.changePIN(ctx, "1234", "");
        assertFalse(EnumPrefs.isPINInstalled(ctx));
        assertArrayEquals(TestServer.seed(), EnumPrefs.getSeed(ctx, null));
    }

    @Test
    public void guardCountsDownResetsAndCanBeOff() throws Exception {
        EnumPrefs.changePIN(ctx, "", "1234");
        // One wrong PIN takes the guard from 3 attempts to 2, and the right PIN restores 3.
        assertFalse(EnumPrefs.verifyPIN(ctx, "1111"));
        assertEquals(2, EnumPrefs.getGuardAttemptsLeft(ctx));
        assertTrue(EnumPrefs.verifyPIN(ctx, "1234"));
        assertEquals(3, EnumPrefs.getGuardAttemptsLeft(ctx));

        // A timeout of 0 switches the guard off, so five wrong PINs in a row leave the account
        // activated.
        EnumPrefs.setGuardTimeout(ctx, 0);
        for (int i = 0; i < 5; i++) {
            assertFalse(EnumPrefs.verifyPIN(ctx, "1111"));
        }
        assertTrue(EnumPrefs.isActivated(ctx));

        EnumPrefs.setGuardTimeout(ctx, 3);
        // With the guard at 3, the third wrong PIN in a row throws AccountDeletedException and
        // clears both the activation and the PIN.
        EnumPrefs.verifyPIN(ctx, "1111");
        EnumPrefs.verifyPIN(ctx, "1111");
        try {
            EnumPrefs.verifyPIN(ctx, "1111");
            fail();
        } catch (AccountDeletedException expected) {
        }
        assertFalse(EnumPrefs.isActivated(ctx));
        assertFalse(EnumPrefs.isPINInstalled(ctx));
    }
}
