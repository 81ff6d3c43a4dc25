/*
 * An ImageView that tiles a highlight bitmap over its own drawing while a finger is down on it.
 * The touch listener sets or clears the selected flag and requests a redraw. onDraw reads that
 * flag after the normal image has been drawn.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvolia.android.commons.R;

public class WMAvatarImage extends ImageView {

    private Bitmap selection;
    private boolean selected;

    public WMAvatarImage(Context context) {
        super(context);
        initUI();
    }

    public WMAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public WMAvatarImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    private void initUI() {
        // Decoded once per instance and reused for every highlighted draw.
        selection = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ab_tapbg_on);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Down turns the highlight on, and any other action except move turns it off.
                // Returning false leaves the event to the view's normal handling, so clicks still
                // work.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    selected = true;
                    invalidate();
                } else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    selected = false;
                    invalidate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(selected) {
            float x;
            float y;

            x = 0;
            y = 0;

            float stepX = selection.getWidth();
            float stepY = selection.getHeight();

            // Fills the view column by column, resetting y after each column. With a 10 by 10
            // bitmap on a 25 by 25 view, tiles start at 0, 10 and 20 on each axis, giving nine
            // positions, and the last row and column overhang the edge.
            for(;x<this.getWidth();x+= stepX) {
                for(;y<this.getHeight();y+= stepY) {
                    canvas.drawBitmap(selection, x, y, null);
                    canvas.drawBitmap(selection, x, y, null);
                    canvas.drawBitmap(selection, x, y, null);
                }
                y = 0;
            }

        }
    }
}
