/*
 * Checks WMItem rows: a settings row that opens its screen, and a standalone row whose click
 * listener gets the item and a right-arrow flag. The standalone row is given an explicit 400x60
 * layout so that widths are real for the touch near the arrow.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.zalvolia.android.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.ENotificaitonsSettingsActivity;
import ru.zenvino.app.view.ESettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMItemTest {

    @Test
    public void settingsRowTapOpensItsScreen() throws Exception {
        // The settings screen is built on an activated account, and a tap on its notifications row
        // starts ENotificaitonsSettingsActivity.
        TestServer.activate(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ESettingsActivity.class).setup().get();
        a.findViewById(R.id.cfg_notifications).findViewById(R.id.root).performClick();
        assertEquals(ENotificaitonsSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowReportsTapsAndArrowTaps() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        // The row is built with its right arrow visible, so the arrow view exists to be clicked
        // and measured.
        final WMItem item = new WMItem(a, R.drawable.ic_check, "Row", "", true, WMItemDisplayStyle.SINGLE);
        item.setOnActionClickListener(new WMItem.OnItemClickListener() {
            public void actionPerformed(WMItem theAction, boolean isRightArrow) {
                got.add((theAction == item) + ":" + isRightArrow);
            }
        });
        a.setContentView(item);
        // Measuring and laying out by hand gives root and arrow non-zero widths. Without it
        // nearArrow would be 0.
        item.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 400, 60);
        View root = item.findViewById(R.id.root);
        View arrow = item.findViewById(R.id.action_arrow);

        root.performClick();
        // The arrow is clicked once before setRightArrowActive(true) and once after, and the
        // recorded flags show how activation changes what an arrow click reports.
        arrow.performClick();
        item.setRightArrowActive(true);
        arrow.performClick();
        item.setCheckbale(true);
        item.findViewById(R.id.action_check).performClick();
        // A point left of the arrow by one arrow width: with a 400 px root and a 40 px arrow it is
        // x = 320.
        float nearArrow = root.getWidth() - 2 * arrow.getWidth();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, nearArrow, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, nearArrow, 5, 0));
        // A touch close to the arrow leaves the root unpressed.
        assertFalse(root.isPressed());
        // With the arrow hidden, the same spot is sent through as a row touch.
        item.setRightArrowVisibility(false);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, nearArrow, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, nearArrow, 5, 0));
        // Idling runs any posted click before the list is read. The six interactions give five
        // reports, each recording whether the item passed back is this row and the arrow flag.
        ShadowLooper.idleMainLooper();
        assertEquals("[true:false, true:true, true:false, true:true, true:false]", got.toString());
    }
}
