/*
 * Robolectric tests of LanguageSelectionDialog, a screen of three radio rows that returns a locale
 * string in the locale result extra. start() passes a current locale as an extra when one is
 * given. marked() reads which rows show btn_radio_on. Tapping a row or cancel finishes the screen.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionDialogTest {

    private static Activity start(String locale) {
        Intent i = new Intent().setClassName("ru.zenvino", LanguageSelectionDialog.class.getName());
        if (locale != null) {
            i.putExtra("locale", locale);
        }
        return Robolectric.buildActivity(LanguageSelectionDialog.class, i).setup().get();
    }

    private static LinearLayout rows(Activity a) {
        return (LinearLayout) a.findViewById(R.id.digiseller_product_buy_list);
    }

    private static List<Boolean> marked(Activity a) {
        Boolean[] on = new Boolean[3];
        for (int i = 0; i < 3; i++) {
            ImageView radio = (ImageView) rows(a).getChildAt(i).findViewById(R.id.action_arrow);
            on[i] = shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.btn_radio_on;
        }
        return Arrays.asList(on);
    }

    @Test
    public void tappedRowReturnsLocale() {
        // Each row gets a fresh screen because a tap finishes it. The expected extras are listed
        // in row order.
        String[] expected = {"", "ru_RU", "en_US"};
        for (int row = 0; row < 3; row++) {
            Activity a = start(null);
            rows(a).getChildAt(row).findViewById(R.id.root).performClick();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(expected[row], shadowOf(a).getResultIntent().getStringExtra("locale"));
        }
    }

    @Test
    public void marksGivenLocaleAndCancelReturnsNothing() {
        // A missing or empty locale marks the first row. Matching ignores case, since EN_us marks
        // the third row, and a locale not offered marks no row.
        assertEquals(Arrays.asList(true, false, false), marked(start(null)));
        assertEquals(Arrays.asList(true, false, false), marked(start("")));
        assertEquals(Arrays.asList(false, true, false), marked(start("ru_RU")));
        assertEquals(Arrays.asList(false, false, true), marked(start("EN_us")));
        Activity a = start("fr_FR");
        assertEquals(Arrays.asList(false, false, false), marked(a));

        // Cancel finishes with RESULT_CANCELED and sets no result intent.
        a.findViewById(R.id.cancel_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
