/*
 * A WMItem whose only change is the layout it inflates, wm_item_asform; every constructor passes
 * its arguments unchanged to WMItem, so icon, titles, arrow, display style and tag are handled
 * there.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvolia.android.commons.R;

public class WMFormItem extends WMItem {
    public WMFormItem(Context context) {
        super(context);
    }

    public WMFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WMFormItem(Context ctx, int iconId, String title, String subTitle, boolean hasRightArrow, WMItemDisplayStyle style) {
        super(ctx, iconId, title, subTitle, hasRightArrow, style);
    }

    public WMFormItem(Context ctx, int iconId, String title, String subTitle, boolean hasRightArrow, WMItemDisplayStyle style, Object tag) {
        super(ctx, iconId, title, subTitle, hasRightArrow, style, tag);
    }

    @Override
    protected View inflateLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true adds the inflated views as children of this
        // item, and inflate then returns this item itself rather than the layout's top view.
        return layoutInflater.inflate(R.layout.wm_item_asform, this, true);
    }
}
