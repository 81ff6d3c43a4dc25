/*
 * A ViewPager whose swiping can be switched off. While paging is disabled it neither intercepts
 * nor handles touches, so they pass on to its children or parents.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WMViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes like a normal ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean isPagingEnabled = true;

    /**
     * Custom view pager can enable or disable scrolling between pages
     *
     * @param context
     * @param attrs
     */
    public WMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }
}
