/*
 * Keeps one Matrix for the picture and a zoom factor relative to the fitted size. fitImage
 * rebuilds the matrix from scratch whenever the drawable or the view size changes. The
 * ScaleGestureDetector's onScale multiplies zoom and post-scales the matrix around the fingers,
 * and onTouchEvent pans the matrix while zoomed. zoom and matrix must change together, or the
 * clamping and the pan check work from a wrong factor.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and centred, lets the user pinch to zoom it
 * (from 1x to MAX_SCALE x) and drag it while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays between 1 and MAX_SCALE. At zoom 3, a requested
                // 1.5 becomes 4/3 and ends at 4. At zoom 1.2, a requested 0.5 becomes 1/1.2 and
                // ends at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_SCALE / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Refitting at 1x removes drift from scaling around the focus point and recentres
                // the picture.
                if (zoom <= 1f) {
                    fitImage();
                } else {
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to fit the view and centres it, dropping any zoom.
     */
    private void fitImage() {
        zoom = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // For example, a 2000x1000 drawable in a 1080x1920 view scales by 0.54 to 1080x540 and
            // is shifted down 690 to centre it.
            float scale = Math.min(vw / dw, vh / dh);
            matrix.setScale(scale, scale);
            matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so its isInProgress state is current for the
        // drag check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only while zoomed, so at 1x the fitted picture stays centred.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue a drag from whichever finger stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events arrive here.
        return true;
    }
}
