/*
 * Checks WMMultiPINActivity under Robolectric by building its start intent with a PINSpecs extra,
 * tapping pad buttons by view id, and reading the PINSpecs that come back in the result intent.
 * start, press, text and resultPin are used in that order by every case. The cases cover moving
 * from one entry to the next, digit limits, delete and clear, decimal amounts that are padded or
 * committed as soon as they are complete, and the behaviour when the specs extra is missing or
 * empty.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMMultiPINActivityTest {

    /**
     * Indexed by digit value, so DIGITS['7' - '0'] is DIGITS[7], which is R.id.pinpad7.
     */
    private static final int[] DIGITS = {R.id.pinpad0, R.id.pinpad1, R.id.pinpad2, R.id.pinpad3, R.id.pinpad4,
            R.id.pinpad5, R.id.pinpad6, R.id.pinpad7, R.id.pinpad8, R.id.pinpad9};

    private static WMMultiPINActivity start(PINSpecEntry... entries) {
        // Vibration is switched off through the intent extra so key presses only change the views
        // under test.
        Intent i = new Intent().setClassName("ru.zenvino", WMMultiPINActivity.class.getName()).putExtra("fpad.vibrate", false);
        PINSpecs specs = new PINSpecs();
        specs.getEntries().addAll(Arrays.asList(entries));
        i.putExtra("fpad.pinspecs", specs);
        // setup() runs create, start and resume, so the pad views exist and can be clicked as soon
        // as this returns.
        return Robolectric.buildActivity(WMMultiPINActivity.class, i).setup().get();
    }

    private static void press(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // '.', '<' and 'C' map to point, delete and clear. Any other character is treated as a
            // digit, so a letter such as 'x' indexes outside DIGITS and throws.
            int id = c == '.' ? R.id.pinpad_point : c == '<' ? R.id.pinpad_del : c == 'C' ? R.id.pinpad_clear : DIGITS[c - '0'];
            a.findViewById(id).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String resultPin(Activity a, int entry) {
        // The result code is checked first, so a cancelled activity fails here with a clear
        // message instead of failing later on a null result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return ((PINSpecs) shadowOf(a).getResultIntent().getSerializableExtra("fpad.pinspecs")).get(entry).getPin();
    }

    @Test
    public void fillsEntriesInTurnAndReturnsThem() {
        // The first entry takes exactly 4 digits and commits by itself. The second takes 1 to 10
        // characters with the point key and needs OK. The other cases bear these argument roles
        // out.
        WMMultiPINActivity a = start(new PINSpecEntry("Code", "PIN", "4 digits", true, 4, 4, false),
                new PINSpecEntry("Pay", "Amount", "RUB", false, 1, 10, true));
        assertEquals("Code", text(a, R.id.ab_title));
        assertEquals("PIN", text(a, R.id.pin_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pinsets_bullets_root).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ab_button_ok).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pinpad_point).getVisibility());

        press(a, "1234");
        // The fourth digit commits the first entry, and the move to the second entry runs later on
        // the main looper. Idling two seconds lets that move happen before the titles are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Amount", text(a, R.id.pin_title));
        assertEquals("Pay", text(a, R.id.ab_title));
        // The field is empty again for the new entry, and OK appears because this entry does not
        // commit by itself.
        assertEquals("", text(a, R.id.pinpad_pin));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ab_button_ok).getVisibility());

        // Nothing finishes until OK is pressed. The amount "12.5" comes back as "12.50", padded to
        // two decimals.
        press(a, "12.5");
        assertFalse(a.isFinishing());
        a.findViewById(R.id.ab_button_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1234", resultPin(a, 0));
        assertEquals("12.50", resultPin(a, 1));
    }

    @Test
    public void digitsAreCappedAndShortPinCancels() {
        WMMultiPINActivity a = start(new PINSpecEntry("Code", "PIN", "", false, 3, 4, false));
        // With a single entry the progress bullets are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.pinsets_bullets_root).getVisibility());
        // At a maximum of 4 the fifth digit is ignored, so "12345" shows "1234".
        press(a, "12345");
        assertEquals("1234", text(a, R.id.pinpad_pin));
        press(a, "<");
        assertEquals("123", text(a, R.id.pinpad_pin));
        // 'C' clears the field and "12" is then typed from empty.
        press(a, "C12");
        assertEquals("12", text(a, R.id.pinpad_pin));

        // Two digits are below the minimum of 3, so OK cancels the activity instead of returning a
        // PIN.
        a.findViewById(R.id.ab_button_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void delAndClearLeaveEntryAsFieldShows() {
        WMMultiPINActivity deleted = start(new PINSpecEntry("Code", "PIN", "", false, 1, 4, false));
        // After four digits and one delete the returned PIN matches the "123" shown in the field.
        press(deleted, "1234<");
        deleted.findViewById(R.id.ab_button_ok).performClick();
        assertEquals("123", resultPin(deleted, 0));

        WMMultiPINActivity cleared = start(new PINSpecEntry("Code", "PIN", "", false, 1, 4, false));
        // After a clear the field is empty, so OK cancels even though the minimum is 1.
        press(cleared, "7C");
        cleared.findViewById(R.id.ab_button_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cleared).getResultCode());

        WMMultiPINActivity amount = start(new PINSpecEntry("Pay", "Amount", "", false, 1, 10, true));
        // Deleting the only character of an amount also leaves it empty, so OK cancels.
        press(amount, "5<");
        amount.findViewById(R.id.ab_button_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(amount).getResultCode());
    }

    @Test
    public void amountsArePaddedAndAutocommitted() {
        WMMultiPINActivity manual = start(new PINSpecEntry("Pay", "Amount", "", false, 1, 10, true));
        // A trailing point with no decimals is padded: "3." becomes "3.00".
        press(manual, "3.");
        manual.findViewById(R.id.ab_button_ok).performClick();
        assertEquals("3.00", resultPin(manual, 0));

        WMMultiPINActivity auto = start(new PINSpecEntry("Pay", "Amount", "", true, 1, 10, true));
        // The second point is ignored, so the field reads "7.2" and stays open because the amount
        // is not yet complete.
        press(auto, "7..2");
        assertEquals("7.2", text(auto, R.id.pinpad_pin));
        assertFalse(auto.isFinishing());
        // The second decimal completes the amount, and the auto-commit entry finishes without OK.
        press(auto, "5");
        assertTrue(auto.isFinishing());
        assertEquals("7.25", resultPin(auto, 0));
    }

    @Test
    public void noSpecsAsksFiveDigitPinAndEmptySpecsAreRefused() {
        // This intent has no specs extra, and the activity falls back to "Enter PIN" with a single
        // PIN that commits on its fifth digit.
        Intent i = new Intent().setClassName("ru.zenvino", WMMultiPINActivity.class.getName());
        WMMultiPINActivity a = Robolectric.buildActivity(WMMultiPINActivity.class, i).setup().get();
        assertEquals("Enter PIN", text(a, R.id.ab_title));
        press(a, "12345");
        assertEquals("12345", resultPin(a, 0));

        // An empty PINSpecs is rejected with IllegalArgumentException while the activity is set
        // up.
        assertThrows(IllegalArgumentException.class, () -> start());
    }
}
