package com.zalvolia.android.commons.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lets a listener see a touch before its children do.
 */
public class WMLinearLayout extends LinearLayout {

    public interface ViewExtendedEventsListener {

        public boolean onOutsideViewTapDetected(MotionEvent motionEvent);
    }

    private ViewExtendedEventsListener listener;

    public WMLinearLayout(Context context) {
        super(context);
    }

    public WMLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WMLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewExtendedEventsListener getListener() {
        return listener;
    }

    public void setListener(ViewExtendedEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        Rect hitRect = new Rect(0, 0, getWidth(), getHeight());
        // The touch is in this layout's own coordinates. A touch inside its bounds goes to the
        // listener first. A true return consumes it, so the children never receive it. Without a
        // listener, or on a false return, dispatch proceeds normally.
        if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
            return listener != null && listener.onOutsideViewTapDetected(ev) || super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
