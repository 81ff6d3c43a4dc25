/*
 * Shows a count badge for a list row and hides it when the count is zero or below. setCount stores
 * the row style and count and then redraws. update shows a normal number view for counts under 100
 * or a separate big view from 100 up, and picks a background by row position and count size.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class WMItemBadge extends LinearLayout {

    protected TextView normalCount;
    protected TextView bigCount;

    /**
     * Starts at 0, so the badge is hidden after initUI.
     */
    protected int count;
    /**
     * Replaced on every setCount. TOP and SINGLE select the top drawables, and any other value
     * selects the middle ones.
     */
    protected WMItemDisplayStyle style = WMItemDisplayStyle.MIDDLE;
    protected View root;

    public WMItemBadge(Context context) {
        super(context);
        initUI();
    }

    public WMItemBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public void setCount(WMItemDisplayStyle style, int theCount) {
        this.style = style;
        this.count = theCount;
        update();
    }

    protected void initUI() {
        setOrientation(VERTICAL);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wm_item_badge, this, true);
        normalCount = (TextView) findViewById(R.id.unread_count);
        bigCount = (TextView) findViewById(R.id.unread_count_big);
        root = findViewById(R.id.root);
        update();
    }

    private void update() {
        if (count <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (count >= 100) {
                // From 100 up the big view is shown with its text cleared, and the number itself
                // is not written.
                bigCount.setText("");
                bigCount.setVisibility(VISIBLE);
                normalCount.setVisibility(View.GONE);
            } else {
                normalCount.setText("" + count);
                bigCount.setVisibility(GONE);
                normalCount.setVisibility(VISIBLE);
            }

            if (style == WMItemDisplayStyle.TOP || style == WMItemDisplayStyle.SINGLE) {
                // Background buckets are under 10, 10 to 99, and 100 and up; for example, 42 in a
                // MIDDLE row uses the middle 99 drawable.
                if (count < 10)
                    root.setBackgroundResource(R.drawable.wm_list_badge_top_10);
                else if (count >= 10 && count < 100)
                    root.setBackgroundResource(R.drawable.wm_list_badge_top_99);
                else
                    root.setBackgroundResource(R.drawable.wm_list_badge_top_100);
            } else {
                if (count < 10)
                    root.setBackgroundResource(R.drawable.wm_list_badge_middle_10);
                else if (count >= 10 && count < 100)
                    root.setBackgroundResource(R.drawable.wm_list_badge_middle_99);
                else
                    root.setBackgroundResource(R.drawable.wm_list_badge_middle_100);
            }
        }
    }
}
