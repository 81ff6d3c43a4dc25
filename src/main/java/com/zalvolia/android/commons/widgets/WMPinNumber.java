/*
 * A single PIN slot view that inflates its own layout holding one image. It shows a dot while a
 * digit is stored, a blank when empty, or a success or error icon when its state says so. setValue
 * and setState each redraw through update, and clear resets both.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.R;

public class WMPinNumber extends LinearLayout {
    public enum WMPinState {
        NORMAL, SUCCESS, ERROR
    }

    ;
    protected ImageView field;
    /**
     * -1 marks an empty slot. isEmpty treats any negative value as empty.
     */
    protected int value = -1;
    protected WMPinState state = WMPinState.NORMAL;

    public WMPinNumber(Context context) {
        super(context);
        initUI();
    }

    public WMPinNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public void setValue(final int value) {
        this.value = value;
        update();
    }

    public int getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value < 0;
    }

    public void setState(final WMPinState st) {
        this.state = st;
        update();
    }

    protected void initUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wm_pin_number, this, true);
        field = (ImageView) findViewById(R.id.pin_num_field);
        update();
    }

    private void update() {
        switch (state) {
            case NORMAL:
                // The digit itself is never drawn, only the np drawable. A resource id of 0 clears
                // the image, so an empty slot shows a blank.
                field.setImageResource(value >= 0 ? R.drawable.np : 0);
                break;
            case SUCCESS:
                field.setImageResource(R.drawable.ic_pin_ok);
                break;
            case ERROR:
                field.setImageResource(R.drawable.ic_pin_fail);
                break;
        }
    }

    public void clear() {
        // Both fields are reset before a single redraw, so an error or success icon is replaced by
        // the blank empty look.
        this.state = WMPinState.NORMAL;
        this.value = -1;
        update();
    }
}
