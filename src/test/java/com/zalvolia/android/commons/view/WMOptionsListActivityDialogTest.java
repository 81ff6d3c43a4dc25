/*
 * Drives WMOptionsListActivityDialog through its intent extras "options", "title" and "subtitle".
 * It checks that each Option becomes a WMItem row and that tapping a row returns that Option. It
 * also checks that a missing or empty set gives no rows, that a new intent replaces the rows, and
 * that the cancel button cancels.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMOptionsListActivityDialogTest {

    private static Intent intent() {
        return new Intent().setClassName("ru.zenvino", WMOptionsListActivityDialog.class.getName());
    }

    private static OptionsSet options(String... names) {
        OptionsSet set = new OptionsSet();
        for (int i = 0; i < names.length; i++) {
            // Ids are 1-based, so the second name gets id 2. Only the first option gets a right
            // title, so that column is checked on one row only.
            set.add(new Option().id(i + 1).name(names[i]).subtitle("about " + names[i]).rightTitle(i == 0 ? "10" : null));
        }
        return set;
    }

    private static LinearLayout rows(Activity a) {
        // All rows are children of this LinearLayout, one WMItem per option in set order.
        return (LinearLayout) a.findViewById(R.id.digiseller_product_buy_list);
    }

    @Test
    public void tappedRowReturnsItsOption() {
        Intent i = intent().putExtra("options", options("Card", "Wallet", "Cash")).putExtra("title", "Pay with").putExtra("subtitle", "3 ways");
        Activity a = Robolectric.buildActivity(WMOptionsListActivityDialog.class, i).setup().get();
        assertEquals("Pay with", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        assertEquals("3 ways", ((TextView) a.findViewById(R.id.ab_subtitle)).getText().toString());
        assertEquals(3, rows(a).getChildCount());
        WMItem first = (WMItem) rows(a).getChildAt(0);
        assertEquals("Card", first.getTitle());
        assertEquals("about Card", first.getSubtitle());
        assertEquals("10", first.getRightTitle());

        // The click goes to the row's inner R.id.root view, because that is where the row reacts
        // to taps, not the WMItem itself.
        rows(a).getChildAt(1).findViewById(R.id.root).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Option picked = (Option) shadowOf(a).getResultIntent().getSerializableExtra("option");
        // The second row was tapped, so the returned Option carries id 2 and name "Wallet".
        assertEquals(2, picked.getId());
        assertEquals("Wallet", picked.getName());
    }

    @Test
    public void cancelMissingEmptyAndNewOptions() {
        // With no "options" extra the list is empty and the title falls back to the
        // back_button_todo string.
        ActivityController<WMOptionsListActivityDialog> c = Robolectric.buildActivity(WMOptionsListActivityDialog.class, intent()).setup();
        Activity a = c.get();
        assertEquals(0, rows(a).getChildCount());
        assertEquals(a.getString(R.string.back_button_todo), ((TextView) a.findViewById(R.id.ab_title)).getText().toString());

        // Two intents are sent in a row, and the single row that remains shows that each new set
        // replaces the old rows instead of adding to them.
        c.newIntent(intent().putExtra("options", options("One", "Two")));
        c.newIntent(intent().putExtra("options", options("Only")));
        assertEquals(1, rows(a).getChildCount());
        assertEquals("Only", ((WMItem) rows(a).getChildAt(0)).getTitle());
        c.newIntent(intent().putExtra("options", new OptionsSet()));
        assertEquals(0, rows(a).getChildCount());

        a.findViewById(R.id.cancel_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
