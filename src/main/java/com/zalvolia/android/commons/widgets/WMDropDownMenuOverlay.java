/*
 * Shows a list of menu items as a floating panel over an activity's content and reports which item
 * is tapped. The constructor inflates the panel once, adds it to the window and hides it. showMenu
 * then fills it with one item view per visible menu item and, when given an anchor bar, resizes
 * the corner piece and margins so the pointer lines up with the bar's title or home button. The
 * mode from setMenuMode is read at that point. Taps on items go to the listener and close the
 * panel; a tap on the root view itself only closes it.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMActionBarController;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom reusable floatable content menu
 */
public class WMDropDownMenuOverlay implements View.OnClickListener {

    //region fields
    private Activity context;
    /**
     * Holds one item view per visible menu item; cleared at the start of each showMenu.
     */
    private LinearLayout menuItemsContainer;
    private OnMenuItemSelectionListener listener;
    private View root;
    /**
     * Pieces of the pointer above the panel; showMenu swaps corners for tails and hides the arrow
     * depending on mode and width.
     */
    private View leftCorner;
    private View rightCorner;

    private View leftTail;
    private View rightTail;
    private View arrow;

    /**
     * Read only by showMenu, so a change takes effect on the next call.
     */
    private WMDropDownMenuMode mode = WMDropDownMenuMode.Center;
    /**
     * When set, a tap on an item vibrates for 90 ms before the listener runs; it has no effect
     * when no listener is set.
     */
    private boolean vibrateOnTap;

    //endregion fields

    public WMDropDownMenuOverlay(Activity theContext) {
        context = theContext;
        // Inflated with no parent so it can be attached directly to the window below.
        root = context.getLayoutInflater().inflate(R.layout.ab_dropdown_menu_dialog_overlay, null);
        menuItemsContainer = (LinearLayout) root.findViewById(R.id.menu_content);
        leftCorner = root.findViewById(R.id.menu_arrow_leftcorner);
        rightCorner = root.findViewById(R.id.menu_arrow_rightcorner);
        leftTail = root.findViewById(R.id.menu_arrow_lefttail);
        rightTail = root.findViewById(R.id.menu_arrow_righttail);
        arrow = root.findViewById(R.id.menu_arrow);

        // Adds the panel on top of the activity content, sized from the window's own attributes;
        // it is never removed here, and later calls only toggle its visibility.
        context.getWindow().addContentView(root, new ViewGroup.LayoutParams(context.getWindow().getAttributes()));
        root.setVisibility(View.GONE);
        // A tap on the root view itself, rather than on an item, closes the panel in onClick.
        root.setOnClickListener(this);
    }


    public void setMenuMode(WMDropDownMenuMode mode) {
        this.mode = mode;
    }

    public OnMenuItemSelectionListener getListener() {
        return listener;
    }

    public void setListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }


    /**
     * If no item is visible, the container is left empty and the panel's visibility is not
     * changed. A null anchor skips positioning and keeps the last layout params.
     */
    public void showMenu(WMActionBarController anchor, List<WMDropDownMenuItem> menuItems) {
        menuItemsContainer.removeAllViews();

        List<WMDropDownMenuItem> realItems = new ArrayList<WMDropDownMenuItem>();
        for (WMDropDownMenuItem item : menuItems) {
            if (item.isVisible()) realItems.add(item);
        }
        if (realItems.size() > 0) {
            for (WMDropDownMenuItem item : realItems) {
                WMDropDownMenuItemView view = new WMDropDownMenuItemView(context, item);
                menuItemsContainer.addView(view);
                // Item views report to this class's onClick, which casts the view's tag to the
                // menu item.
                view.setOnClickListener(this);
                // One visible item gets SINGLE; two get TOP and BOTTOM; three get TOP, MIDDLE and
                // BOTTOM, so the rows join into one group. indexOf finds the first equal entry, so
                // a repeated item is styled by its first position.
                if (realItems.size() == 1) {
                    view.setStyle(WMItemDisplayStyle.SINGLE);
                } else if (realItems.indexOf(item) == 0)
                    view.setStyle(WMItemDisplayStyle.TOP);
                else if (realItems.indexOf(item) == realItems.size() - 1)
                    view.setStyle(WMItemDisplayStyle.BOTTOM);
                else
                    view.setStyle(WMItemDisplayStyle.MIDDLE);
            }

            if (anchor != null) {
                root.invalidate();
                leftCorner.invalidate();
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) leftCorner.getLayoutParams();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
                // Start from the centred layout: both corners and the arrow shown, tails hidden, a
                // fixed-width corner and equal margins; the branches below change only what
                // differs.
                leftTail.setVisibility(View.GONE);
                rightTail.setVisibility(View.GONE);
                leftCorner.setVisibility(View.VISIBLE);
                rightCorner.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                p.weight = 0;

                params.rightMargin = 19;
                params.leftMargin = 19;
                // Left mode points at the home button: the left tail replaces the left corner and
                // the arrow, and the left margin becomes half the home button image width.
                if (mode == WMDropDownMenuMode.Left) {
                    leftTail.setVisibility(View.VISIBLE);
                    leftCorner.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    params.leftMargin = anchor.getHomeButtonImage().getWidth() / 2;
                    params.rightMargin = 19;
                } else {


                    int w = anchor.getTitleWidth();
                    // The corner width places the arrow under the end of the title: title width
                    // plus home button width, minus half the arrow width, plus 4. Before the first
                    // layout the arrow width is 0, so 49 is used instead. Example: title 200, home
                    // button 60 and arrow 49 give 200 + 60 - 24 + 4 = 240.
                    p.width = w + anchor.getHomeButtonWidth() - ((arrow.getWidth() == 0 ? 49 : arrow.getWidth()) / 2) + 4;
                    // Stretch when Right mode is set or when the corner would be wider than the
                    // bar minus the home button. With a 300-wide bar and a 60-wide home button,
                    // 240 is not over 240, so there is no stretch.
                    boolean shouldStretch = mode == WMDropDownMenuMode.Right || p.width > anchor.getWidth() - (anchor.getHomeButtonWidth());
                    if (shouldStretch) {
                        // With weight 1 the corner takes the remaining width.
                        p.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        p.weight = 1;
                        params.rightMargin = 19;
                        params.leftMargin = 19;
                        rightTail.setVisibility(View.VISIBLE);
                        rightCorner.setVisibility(View.GONE);
                        arrow.setVisibility(View.GONE);
                        if (mode == WMDropDownMenuMode.Right) {
                            // Right mode then sets a fixed width of the title plus one and a half
                            // home button widths, e.g. 200 + 120 - 30 = 290.
                            p.width = anchor.getTitleWidth() + 2 * anchor.getHomeButtonWidth() - (anchor.getHomeButtonWidth() / 2);
                        }
                    }
                }
                // The changed params must be set back on the views and a layout requested for the
                // new sizes to apply to this showing.
                leftCorner.setLayoutParams(p);
                root.setLayoutParams(params);
                root.requestLayout();
                leftCorner.requestLayout();
                root.forceLayout();
                leftCorner.forceLayout();
            }
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the panel is already hidden, so repeated calls do not restart the fade-out
     * animation.
     */
    public void hideDialog() {
        if (root.getVisibility() == View.VISIBLE) {
            root.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast);
            root.startAnimation(anim);
        }
    }

    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Root taps only close the panel; item taps notify the listener, if there is one, and then
        // always close it.
        if (v == root) {
            if (isVisible()) hideDialog();
        } else {
            if (listener != null) {
                if (vibrateOnTap)
                    AppTools.vibrate(context, 90L);
                // The view tag must hold the WMDropDownMenuItem, otherwise the cast throws.
                listener.menuItemSelected((WMDropDownMenuItem) v.getTag());
            }
            hideDialog();
        }
    }

    public boolean isVibrateOnTap() {
        return vibrateOnTap;
    }

    public void setVibrateOnTap(boolean vibrateOnTap) {
        this.vibrateOnTap = vibrateOnTap;
    }


    public static interface OnMenuItemSelectionListener {
        void menuItemSelected(WMDropDownMenuItem theItem);
    }
}
