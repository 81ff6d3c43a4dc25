/*
 * A count badge for list items that hides itself when the count is not positive. It picks its text
 * view and background from the count and from the item's position style. setCount stores both
 * values and update applies them. initUI runs update once with the default count of zero, so a new
 * badge starts hidden.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class WMBigItemBadge extends LinearLayout {

    protected TextView normalCount;
    protected TextView bigCount;
    protected View root;

    /**
     * Defaults used until setCount is called; the zero count keeps the badge hidden.
     */
    protected WMItemDisplayStyle style = WMItemDisplayStyle.MIDDLE;
    protected int count;

    public WMBigItemBadge(Context context) {
        super(context);
        initUI();
    }

    public WMBigItemBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    protected void initUI() {
        setOrientation(VERTICAL);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_big_item_badge, this, true);
        normalCount = (TextView)findViewById(R.id.unread_count);
        bigCount = (TextView)findViewById(R.id.unread_count_big);
        root = findViewById(R.id.root);
        update();
    }

    public void setCount(WMItemDisplayStyle style, int count) {
        this.style = style;
        this.count = count;
        update();
    }

    /**
     * For example, setCount(TOP, 42) shows 42 on dash_badge_med, and setCount(MIDDLE, 7) shows 7
     * on wm_list_badge_middle_10. Any count of 100 or more shows the dotted text on
     * dash_badge_big_ttt, whatever the style.
     */
    private void update() {

        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);


            // Counts from 100 up are not printed; the big view shows a fixed ellipsis instead.
            if (count >= 100) {
                bigCount.setText("•••");
                bigCount.setVisibility(View.VISIBLE);
                normalCount.setVisibility(View.GONE);
            } else {
                normalCount.setText("" + count);
                bigCount.setVisibility(View.GONE);
                normalCount.setVisibility(View.VISIBLE);
            }

            // TOP and SINGLE items use the dashboard badge shapes, and every other style uses the
            // list middle shapes.
            if (style == WMItemDisplayStyle.TOP || style == WMItemDisplayStyle.SINGLE) {
                if (count < 10) {
                    root.setBackgroundResource(R.drawable.dash_badge_small);
                } else if (count >= 10 && count < 100) {
                    root.setBackgroundResource(R.drawable.dash_badge_med);
                } else {
                    root.setBackgroundResource(R.drawable.dash_badge_big_ttt);
                }
            } else {
                if (count < 10) {
                    root.setBackgroundResource(R.drawable.wm_list_badge_middle_10);
                } else if (count >= 10 && count < 100) {
                    root.setBackgroundResource(R.drawable.wm_list_badge_middle_99);
                } else {
                    root.setBackgroundResource(R.drawable.dash_badge_big_ttt);
                }
            }
        }
    }

}
