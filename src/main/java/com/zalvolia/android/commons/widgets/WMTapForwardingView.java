/*
 * A plain view that copies each touch event it receives to an optional target view before handling
 * the event itself, so the target reacts to the same gesture.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WMTapForwardingView extends View {
    private View targetView;

    public WMTapForwardingView(Context context) {
        super(context);
    }

    public WMTapForwardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WMTapForwardingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (targetView != null) {
            // The target's return value is ignored. The result comes only from this view's own
            // handling, so whether later events in the gesture arrive here does not depend on the
            // target.
            targetView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
