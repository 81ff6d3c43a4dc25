/*
 * Checks several custom widgets by calling their setters and reading back visibility, text and the
 * drawable resource ids that Robolectric records. Touches go through tap, which sends down and up
 * and then idles the main looper. A shared events list records which click or touch listener ran.
 * One case runs on the real main screen to check the dashboard tile's badge sizes and its tap that
 * opens the PIN pad.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.view.WMLinearLayout;
import com.zalvolia.android.commons.view.WMMultiPINActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.EMainActivity;
import ru.zenvino.services.ProtocolStaticDataHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final List<String> events = new ArrayList<String>();

    /**
     * Returns 0 when no drawable is set, otherwise the resource id Robolectric saw it loaded from.
     */
    private static int res(ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int bg(View v) {
        // Expects the view to have a background and throws if it has none.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Both events are at the same point and a down time of 0, and idling lets posted clicks run
     * before the caller asserts.
     */
    private static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private Button recordingButton(Activity a, final String name) {
        Button b = new Button(a);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { events.add(name); }
        });
        return b;
    }

    /**
     * Sets the view as content and forces a 400x400 layout so that hit tests in tap have real
     * bounds.
     */
    private static void show(Activity a, View v) {
        a.setContentView(v);
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
    }

    @Test
    public void dashboardTileShowsAttributesAndBadgesAndOpensPinPad() throws Exception {
        // Static cached state is cleared first so that a value left by another case cannot change
        // what the main screen shows.
        EMainActivity.cachedPin = null;
        ProtocolStaticDataHandler.data = null;
        TestServer.activate(RuntimeEnvironment.getApplication());
        EMainActivity a = Robolectric.buildActivity(EMainActivity.class).setup().get();
        BigDashboardButton login = (BigDashboardButton) a.findViewById(R.id.login_view);
        assertEquals(a.getString(ru.zenvino.R.string.enum_mode_websitelogin), text(login, R.id.dashboard_button_title));
        assertEquals(ru.zenvino.R.drawable.login, res((ImageView) login.findViewById(R.id.dashboard_button_icon)));
        ImageView badgeBg = (ImageView) login.findViewById(R.id.dashboard_badge_bg);
        assertEquals(View.GONE, badgeBg.getVisibility());

        // The badge background follows the count: 7 gets the small one-digit badge, 42 gets the
        // two-digit view with the medium background, and 100 gets the empty XL view with the big
        // background.
        login.setBadgeCount(7);
        assertEquals("7", text(login, R.id.dashboard_badge));
        assertEquals(R.drawable.dash_badge_small, res(badgeBg));
        login.setBadgeCount(42);
        assertFalse(login.findViewById(R.id.dashboard_badge).isShown());
        assertTrue(login.findViewById(R.id.dashboard_badge_nn).isShown());
        assertEquals(R.drawable.dash_badge_med, res(badgeBg));
        login.setBadgeCount(100);
        assertTrue(login.findViewById(R.id.dashboard_badge_xl).isShown());
        assertEquals("", text(login, R.id.dashboard_badge_xl));
        assertEquals(R.drawable.dash_badge_big_ttt, res(badgeBg));
        login.setBigDashboardButtonEventsListener(new BigDashboardButton.BigDashboardButtonEventsListener() {
            public void onBadgeClick(BigDashboardButton bdb) { events.add("badge"); }
        });
        // A click on the XL badge reaches onBadgeClick. Setting the count to 0 then hides the
        // whole badge.
        login.findViewById(R.id.dashboard_badge_xl).performClick();
        login.setBadgeCount(0);
        assertEquals(View.GONE, badgeBg.getVisibility());
        assertFalse(login.findViewById(R.id.dashboard_badge_xl).isShown());
        assertEquals("[badge]", events.toString());

        // A tap on the tile's first child starts WMMultiPINActivity.
        tap(login.getChildAt(0), 5, 5);
        assertEquals(WMMultiPINActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetsShowWhatTheirSettersAsk() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();

        WMItemBadge badge = new WMItemBadge(a);
        assertEquals(View.GONE, badge.getVisibility());
        // The badge stays hidden until a count is set. 5 with TOP uses the top background, and 150
        // with MIDDLE switches to the big-count view and the middle background.
        badge.setCount(WMItemDisplayStyle.TOP, 5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", text(badge, R.id.unread_count));
        assertEquals(R.drawable.wm_list_badge_top_10, bg(badge.findViewById(R.id.root)));
        badge.setCount(WMItemDisplayStyle.MIDDLE, 150);
        assertEquals(View.GONE, badge.findViewById(R.id.unread_count).getVisibility());
        assertEquals(View.VISIBLE, badge.findViewById(R.id.unread_count_big).getVisibility());
        assertEquals(R.drawable.wm_list_badge_middle_100, bg(badge.findViewById(R.id.root)));

        WMBigItemBadge big = new WMBigItemBadge(a);
        // 42 gets the medium dashboard background, 100 shows "•••", and -1 hides the badge.
        big.setCount(WMItemDisplayStyle.SINGLE, 42);
        assertEquals("42", text(big, R.id.unread_count));
        assertEquals(R.drawable.dash_badge_med, bg(big.findViewById(R.id.root)));
        big.setCount(WMItemDisplayStyle.MIDDLE, 100);
        assertEquals("•••", text(big, R.id.unread_count_big));
        big.setCount(WMItemDisplayStyle.TOP, -1);
        assertEquals(View.GONE, big.getVisibility());

        WMPinNumber pin = new WMPinNumber(a);
        ImageView field = (ImageView) pin.findViewById(R.id.pin_num_field);
        assertEquals(0, res(field));
        // A value shows the np drawable whatever the digit, and the ERROR state switches it to the
        // fail icon.
        pin.setValue(4);
        assertEquals(R.drawable.np, res(field));
        pin.setState(WMPinNumber.WMPinState.ERROR);
        assertEquals(R.drawable.ic_pin_fail, res(field));
        // clear() empties the value and removes the drawable, so res returns 0.
        pin.clear();
        assertTrue(pin.isEmpty());
        assertEquals(0, res(field));

        WMFormItem form = new WMFormItem(a, R.drawable.ic_check, "Amount", "USD", true, WMItemDisplayStyle.TOP);
        TextView title = (TextView) form.findViewById(R.id.action_title);
        assertEquals("Amount", title.getText().toString());
        assertEquals("USD", form.getSubtitle());
        assertTrue(form.isRightArrowVisible());
        assertEquals(R.drawable.ic_check, res((ImageView) form.findViewById(R.id.action_icon)));
        // The title is 14sp, converted to pixels with the display metrics so the check does not
        // depend on screen density.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, a.getResources().getDisplayMetrics()), title.getTextSize(), 0.01f);

        WMViewPager pager = new WMViewPager(a, null);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int p) { View v = new View(c.getContext()); c.addView(v); return v; }
        });
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With paging enabled the pager consumes a down event, and once disabled it neither
        // handles nor intercepts it.
        assertTrue(pager.onTouchEvent(down));
        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));

        LinearLayout box = new LinearLayout(a);
        Button target = recordingButton(a, "target");
        WMTapForwardingView forward = new WMTapForwardingView(a);
        box.addView(target, 100, 100);
        box.addView(forward, 100, 100);
        // The forwarding view sits next to the target, and a tap on it is passed on to the
        // target's click listener.
        forward.setTargetView(target);
        WMAvatarImage avatar = new WMAvatarImage(a);
        avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { events.add("avatar"); }
        });
        box.addView(avatar, 100, 100);
        show(a, box);
        tap(forward, 10, 10);
        tap(avatar, 10, 10);
        assertEquals("[target, avatar]", events.toString());
    }

    @Test
    public void avatarRedrawsWithHighlightWhenTouched() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMAvatarImage avatar = new WMAvatarImage(a);
        show(a, avatar);
        // The flag is reset after layout so that only a redraw caused by the touch-down counts.
        shadowOf(avatar).clearWasInvalidated();
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadowOf(avatar).wasInvalidated());
    }

    @Test
    public void wmLinearLayoutLetsListenerTakeTouchesElseChildrenGetThem() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMLinearLayout layout = new WMLinearLayout(a);
        layout.addView(recordingButton(a, "child"), 200, 200);
        show(a, layout);
        // With no listener the child button gets the tap.
        tap(layout, 10, 10);
        final boolean[] take = {true};
        layout.setListener(new WMLinearLayout.ViewExtendedEventsListener() {
            public boolean onOutsideViewTapDetected(MotionEvent e) {
                events.add("listener");
                // Asked on both down and up. Returning true keeps the touch from the child, and
                // returning false lets the child see the tap after the listener.
                return take[0];
            }
        });
        tap(layout, 10, 10);
        take[0] = false;
        tap(layout, 10, 10);
        // Each tap with a listener records "listener" twice, once for down and once for up. The
        // last tap also reaches the child.
        assertEquals("[child, listener, listener, listener, listener, child]", events.toString());
    }

    @Test
    public void wmLinearLayoutAwayFromParentCornerAsksListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout box = new LinearLayout(a);
        box.addView(new View(a), 300, 300);
        WMLinearLayout layout = new WMLinearLayout(a);
        // The layout sits after the 300 px view, so its own coordinates start at x 300 in the box.
        box.addView(layout, 100, 100);
        // The lambda returns the result of events.add, which is always true for an ArrayList.
        layout.setListener(e -> events.add("listener"));
        show(a, box);
        // The tap at (350, 50) in the box is (50, 50) inside the layout. The listener is asked on
        // both down and up.
        tap(box, 350, 50);
        assertEquals("[listener, listener]", events.toString());
    }
}
