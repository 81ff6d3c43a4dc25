/*
 * Robolectric tests of AdapterOfAdapters, which presents several list adapters as one. The first
 * test lays out a real ListView and reads its rows. It checks that the child adapters' rows follow
 * in the order the adapters were added, and that changes inside a child adapter, or removing one,
 * show up. The second test checks how a combined position maps to the owning adapter's item,
 * enabled state, view type and view.
 */
package com.zalvolia.android.commons.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdapterOfAdaptersTest {

    private static ArrayAdapter<String> adapter(Activity a, String... items) {
        return new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(items)));
    }

    private static List<String> shown(ListView list) {
        // Measures and lays out the list at 300 by 2000 pixels so that ListView creates its child
        // views. Without layout, getChildCount stays zero, and 2000 is tall enough for every row
        // used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 2000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listShowsRowsOfAllAdaptersInOrderAndFollowsTheirChanges() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> first = adapter(a, "a", "b");
        ArrayAdapter<String> second = adapter(a, "b", "c");
        AdapterOfAdapters all = new AdapterOfAdapters(a);
        all.addAdapter(first);
        all.addAdapter(second);
        ListView list = new ListView(a);
        a.setContentView(list);
        list.setAdapter(all);
        assertEquals(Arrays.asList("a", "b", "b", "c"), shown(list));
        // add and remove on the child ArrayAdapters notify their observers, and the combined list
        // shows the change without anything being called on all.
        second.add("d");
        first.remove("a");
        assertEquals(Arrays.asList("b", "b", "c", "d"), shown(list));
        all.removeAdapter(first);
        assertEquals(Arrays.asList("b", "c", "d"), shown(list));
    }

    @Test
    public void positionsMapToTheOwningAdapterWithValidViewTypes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> plain = adapter(a, "x");
        ArrayAdapter<String> twoTypes = new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("p", "q", "r")) {
            public int getViewTypeCount() { return 2; }
            public int getItemViewType(int position) { return position % 2; }
            public boolean isEnabled(int position) { return position != 1; }
        };
        AdapterOfAdapters all = new AdapterOfAdapters(a);
        all.addAdapter(plain);
        all.addAdapter(twoTypes);
        // Adding plain a second time still gives a count of 4 (1 + 3), so the duplicate is counted
        // once. The view type count of 3 is plain's 1 plus twoTypes' 2.
        all.addAdapter(plain);
        assertEquals(4, all.getCount());
        assertEquals(3, all.getViewTypeCount());
        assertEquals("q", all.getItem(2));
        assertTrue(all.isEnabled(1));
        assertFalse(all.isEnabled(2));
        // Combined position 2 is twoTypes position 1 (q), which is disabled. Types are shifted
        // into the range 0..2, so p and r, both local type 0, match, while x, p and q are all
        // different.
        int x = all.getItemViewType(0), p = all.getItemViewType(1), q = all.getItemViewType(2), r = all.getItemViewType(3);
        for (int type : new int[]{x, p, q, r}) {
            assertTrue(type >= 0 && type < all.getViewTypeCount());
        }
        assertEquals(p, r);
        assertEquals(3, new HashSet<Integer>(Arrays.asList(x, p, q)).size());
        // getView goes to the owning adapter, here twoTypes at local position 2.
        assertEquals("r", ((TextView) all.getView(3, null, (ViewGroup) null)).getText().toString());
    }
}
