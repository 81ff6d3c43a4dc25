package eu.branebex.zxscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The own scanner screen: shows the camera preview in the custom layout, decodes each preview frame
 * (NV21) with ZXing and returns the first accepted text as ZXScanHelper.EXTRA_RESULT.
 */
public class ZXCaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ZXScanHelper.blockCameraRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(ZXScanHelper.customScanLayout);
        setResult(RESULT_CANCELED);

        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        // Needed for camera preview before Android 3.0.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (ZXScanHelper.userCallback != null) {
            ZXScanHelper.userCallback.onScannerActivityCreated(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (final RuntimeException e) {
            camera = null;
        }
        if (camera != null) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setDisplayOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            if (hasSurface) {
                setPreviewDisplay();
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
        if (ZXScanHelper.userCallback != null) {
            ZXScanHelper.userCallback.onScannerActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (ZXScanHelper.userCallback != null) {
            ZXScanHelper.userCallback.onScannerActivityDestroyed(this);
        }
        super.onDestroy();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (final IOException e) {
            // no preview picture; frames still arrive
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // The display may be set once after startPreview when it was not set before.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        if (isFinishing()) {
            return;
        }
        final String text = decode(data, previewWidth, previewHeight);
        if (text == null) {
            return;
        }
        if (ZXScanHelper.playSoundOnRead && ZXScanHelper.customScanSound != 0) {
            final MediaPlayer player = MediaPlayer.create(this, ZXScanHelper.customScanSound);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (ZXScanHelper.userCallback != null && !ZXScanHelper.userCallback.onCodeRead(text)) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(ZXScanHelper.EXTRA_RESULT, text));
        finish();
    }

    /** Decodes a QR code from an NV21 frame of the given size (its Y plane is used), or returns null. */
    static String decode(final byte[] nv21, final int width, final int height) {
        final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (final ReaderException e) {
            return null;
        }
    }
}
