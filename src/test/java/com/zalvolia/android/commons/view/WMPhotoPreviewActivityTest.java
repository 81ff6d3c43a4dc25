/*
 * Checks WMPhotoPreviewActivity by writing a real PNG to a temporary folder and passing its path
 * in "photo.path". It reads the bitmap and image matrix back from the TouchImageView. Synthetic
 * two-finger pinches are sent straight to the view to check that zoom is clamped between
 * fit-to-view and four times that scale. The accept and reject buttons, and a missing path, decide
 * the result code.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMPhotoPreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The JVM's ImageIO writes an all-black PNG of the given size, and the path is returned so the
     * activity decodes it like a real photo.
     */
    private String photo(int w, int h) throws Exception {
        File f = tmp.newFile();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    private static WMPhotoPreviewActivity start(Intent extras) {
        Intent i = new Intent().setClassName("ru.zenvino", WMPhotoPreviewActivity.class.getName()).putExtras(extras);
        return Robolectric.buildActivity(WMPhotoPreviewActivity.class, i).setup().get();
    }

    private static Bitmap shown(Activity a) {
        BitmapDrawable d = (BitmapDrawable) ((TouchImageView) a.findViewById(R.id.image_viewer)).getDrawable();
        return d.getBitmap();
    }

    /**
     * Only MSCALE_X is read, which is enough because both axes are scaled alike.
     */
    private static float scale(TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /**
     * Sends one complete pinch centred on the view: first finger down, second finger down at
     * pointer index 1, four moves, second finger up, then first finger up. For 200 to 400 the
     * moves use spans 250, 300, 350 and 400.
     */
    private static void pinch(TouchImageView v, float fromSpan, float toSpan) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - fromSpan / 2, cy, 0));
        // The pointer index is shifted into the action so that ACTION_POINTER_DOWN refers to the
        // second finger.
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan));
        for (int step = 1; step <= 4; step++) {
            v.dispatchTouchEvent(event(t + step * 10, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * step / 4));
        }
        v.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, cx - toSpan / 2, cy, 0));
    }

    /**
     * Builds a two-finger event with the fingers placed symmetrically about (cx, cy) and span
     * pixels apart. For span 200 they sit at cx - 100 and cx + 100.
     */
    private static MotionEvent event(long down, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span : span) / 2;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers with meta state 0, button state 0, precision 1 on both axes, and zero for
        // device, edge flags, source and flags.
        return MotionEvent.obtain(down, down, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsThumbnailAndAcceptReturnsOk() throws Exception {
        WMPhotoPreviewActivity a = start(new Intent().putExtra("photo.path", photo(1000, 600)).putExtra("photo.title", "Receipt"));
        // A 1000x600 photo is shown at 500x300, half size on each axis.
        assertEquals(500, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());
        assertEquals("Receipt", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());

        // This button finishes with RESULT_OK and puts 1 in "photo.action".
        a.findViewById(R.id.wm_btn_retakephoto).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("photo.action", 0));
    }

    @Test
    public void rejectOrNoPathCancels() throws Exception {
        WMPhotoPreviewActivity a = start(new Intent().putExtra("photo.path", photo(40, 30)));
        // A 40x30 photo is shown at its own size, not scaled down.
        assertEquals(40, shown(a).getWidth());
        a.findViewById(R.id.wm_btn_rejectphoto).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // Without "photo.path" the activity finishes during setup with RESULT_CANCELED.
        WMPhotoPreviewActivity none = start(new Intent());
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void pinchZoomsBetweenFitAndFourTimes() throws Exception {
        WMPhotoPreviewActivity a = start(new Intent().putExtra("photo.path", photo(400, 400)));
        TouchImageView v = (TouchImageView) a.findViewById(R.id.image_viewer);
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        // The image is square, so the fit scale is the shorter view side divided by 400.
        float fit = Math.min(v.getWidth(), v.getHeight()) / 400f;
        assertEquals(fit, scale(v), 0.001f);

        pinch(v, 200, 400);
        // Doubling the span zooms by more than 1.2 and at most 2 times the fit scale. The bound is
        // loose because the gesture may not apply all of the span change.
        assertTrue(scale(v) > 1.2f * fit && scale(v) <= 2 * fit);
        pinch(v, 200, 2000);
        // A tenfold pinch is clamped at exactly four times the fit scale.
        assertEquals(4 * fit, scale(v), 0.001f);
        pinch(v, 2000, 200);
        // Pinching back down is clamped at the fit scale and goes no smaller.
        assertEquals(fit, scale(v), 0.001f);
    }
}
