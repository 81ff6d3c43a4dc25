/*
 * Robolectric tests of WMActionBarController. Most tests build a bare activity through
 * controller(), which inflates action_bar and wires a listener that appends a short tag to got for
 * every callback. They then simulate taps and assert the order of the tags. The drop-down menu is
 * read back through rows() and tapped through choose(), which expect each child row to hold
 * dropdown_menu_item_title and dropdown_menu_item_root views. One test drives the real
 * EMainActivity with a menu resource instead and checks that choosing its first row starts
 * ESettingsActivity.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.view.WMDropDownMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.EMainActivity;
import ru.zenvino.app.view.ESettingsActivity;
import ru.zenvino.services.ProtocolStaticDataHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMActionBarControllerTest {

    /**
     * Callback tags in arrival order. JUnit makes a new instance for each test, so the list starts
     * empty in every test.
     */
    private final List<String> got = new ArrayList<String>();

    /**
     * Collects the title text of every child row and joins it with List.toString, so three rows
     * give "[One, Two, Three]" and no rows give "[]".
     */
    private static String rows(LinearLayout menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.dropdown_menu_item_title)).getText().toString());
        }
        return titles.toString();
    }

    /**
     * Clicks the root view inside the row at the given child index. Only shown items become rows,
     * so a hidden item shifts the indexes of the items after it.
     */
    private static void choose(LinearLayout menu, int row) {
        menu.getChildAt(row).findViewById(R.id.dropdown_menu_item_root).performClick();
    }

    @Test
    public void mainMenuFromResourceOpensSettings() throws Exception {
        // The static fields are cleared so that state left by other tests does not change how
        // EMainActivity starts, and TestServer.activate runs before the activity is built.
        EMainActivity.cachedPin = null;
        ProtocolStaticDataHandler.data = null;
        TestServer.activate(RuntimeEnvironment.getApplication());
        EMainActivity a = Robolectric.buildActivity(EMainActivity.class).setup().get();
        a.createDropDownMenuFromAndroidMenu(ru.zenvino.R.menu.main);
        LinearLayout menu = (LinearLayout) a.findViewById(R.id.menu_content);
        // The menu starts hidden. Tapping the title area opens it, and choosing a row closes it
        // before the next activity is recorded.
        assertFalse(menu.isShown());
        a.findViewById(R.id.ab_title_root).performClick();
        assertTrue(menu.isShown());
        assertEquals("[Settings, Exit]", rows(menu));
        choose(menu, 0);
        assertFalse(menu.isShown());
        assertEquals(ESettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The controller covers the content view after action_bar is inflated. Vibration is off and
     * the bar is shown, so each tap reaches the listener directly.
     */
    private WMActionBarController controller(Activity a) {
        a.setContentView(R.layout.action_bar);
        WMActionBarController c = new WMActionBarController(a, a.findViewById(android.R.id.content));
        c.setVibrateOnTap(false);
        c.setActionBarVisibility(true);
        c.setListener(new WMActionBarController.WMActionBarControllerEventListener() {
            public void onActionBarBackPressed() { got.add("back"); }
            public void onDropDownMenuSelected(WMDropDownMenuItem item) { got.add("item" + item.getId()); }
            public boolean onHomeButtonLongPressed() { got.add("long"); return true; }
            public void onPrepareDropDownMenu() { got.add("prepare"); }
            public void onHomeButtonPressed() { got.add("home"); }
            public void onRefreshButtonPressed() { got.add("refresh"); }
            public void onSettingsButtonPressed() { got.add("settings"); }
            public void onTitlePressed() { got.add("title"); }
            public void onSearchButtonPressed() { got.add("search"); }
            public void onUserButton1Clicked() { got.add("user1"); }
            public void onUserButton2Clicked() { got.add("user2"); }
            public void onOKButtonClick() { got.add("ok"); }
        });
        return c;
    }

    @Test
    public void dropDownListsVisibleItemsAndReportsTheChosenOne() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMActionBarController c = controller(a);
        View title = a.findViewById(R.id.ab_title_root);
        LinearLayout menu = (LinearLayout) a.findViewById(R.id.menu_content);
        // With no items, a title tap only reports title, leaves ab_dropdown GONE and opens
        // nothing.
        title.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ab_dropdown).getVisibility());

        c.addMenuItem(1, "One");
        c.addMenuItem(2, "Two");
        c.addMenuItem(3, "Three");
        c.getDropDownMenuItem(2).setVisible(false);
        // Lookup uses the id given to addMenuItem, so an id that was never added returns null.
        // Hiding item 2 drops it from the rows shown next.
        assertNull(c.getDropDownMenuItem(4));
        title.performClick();
        assertEquals("[One, Three]", rows(menu));
        assertTrue(c.isDropDownMenuOpen());
        // Walks up from the menu to the view just under android.R.id.content, the outer overlay.
        // Clicking it closes the menu without reporting a selection.
        View overlay = menu;
        while (((View) overlay.getParent()).getId() != android.R.id.content) {
            overlay = (View) overlay.getParent();
        }
        overlay.performClick();
        assertFalse(c.isDropDownMenuOpen());
        c.showDropDownMenu();
        // Only One and Three are shown, so row index 1 is item id 3, which the listener reports as
        // item3.
        choose(menu, 1);
        assertFalse(c.isDropDownMenuOpen());

        c.getDropDownMenuItem(1).setVisible(false);
        c.getDropDownMenuItem(3).setVisible(false);
        // With every item hidden, updateMenuStates hides ab_dropdown again, and a title tap no
        // longer opens the menu.
        c.updateMenuStates();
        assertEquals(View.GONE, a.findViewById(R.id.ab_dropdown).getVisibility());
        title.performClick();
        assertFalse(c.isDropDownMenuOpen());
        c.clearMenu();
        title.performClick();
        // Tag trace: the first tap, with no items, gives title. The tap with items and the
        // showDropDownMenu call each give prepare. Choosing the row gives item3. The tap with only
        // hidden items still gives prepare. After clearMenu, the tap gives title again.
        assertEquals("[title, prepare, prepare, item3, prepare, title]", got.toString());
    }

    @Test
    public void barButtonsReportTheirTaps() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMActionBarController c = controller(a);
        View home = a.findViewById(R.id.ab_home);
        // Tag trace: a plain tap gives home and a long press gives long. Once
        // setHomeButtonNavigatesUp is on, the same tap reports back instead.
        home.performClick();
        home.performLongClick();
        c.setHomeButtonNavigatesUp(true, true);
        home.performClick();
        c.setRefreshButtonVisibility(true);
        a.findViewById(R.id.ab_refresh).performClick();
        c.setUserButton2(R.drawable.ab_lock);
        a.findViewById(R.id.ab_userbutton2).performClick();
        // ab_button_ok stays GONE until showOKButton is called. It reports ok at first, but after
        // setUserButton1 the same view reports user1.
        View ok = a.findViewById(R.id.ab_button_ok);
        assertEquals(View.GONE, ok.getVisibility());
        c.showOKButton(true);
        ok.performClick();
        c.setUserButton1(R.drawable.ab_ok);
        ok.performClick();
        assertEquals("[home, long, back, refresh, user2, ok, user1]", got.toString());
    }

    @Test
    public void inputFieldReplacesTitleAndShowsClearIconWithText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMActionBarController c = controller(a);
        // Showing the input field hides ab_title. Once the field holds text, a right-hand compound
        // drawable (index 2) appears, and getText returns the field's text.
        c.setInputFieldVisibility(true);
        EditText field = c.getInputField();
        assertTrue(field.isShown());
        assertFalse(a.findViewById(R.id.ab_title).isShown());
        field.setText("abc");
        assertNotNull(field.getCompoundDrawables()[2]);
        assertEquals("abc", c.getText());
    }

    @Test
    public void userButtonAnimationStartsAndStops() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WMActionBarController c = controller(a);
        c.setUserButton1(R.drawable.infinite_progress);
        // The drawable is read once before animation starts, so the same AnimationDrawable
        // instance is checked after each animateUserButton call on button 1.
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) a.findViewById(R.id.ab_userbutton1)).getDrawable();
        c.animateUserButton(1, true);
        assertTrue(animation.isRunning());
        c.animateUserButton(1, false);
        assertFalse(animation.isRunning());
    }
}
