package eu.branebex.zxscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Scanner options (static, set once by the application) and the entry points to start a scan and
 * read its result.
 */
public class ZXScanHelper {

    /** The ZXing app's scan action and result extra; the own capture activity answers with the same extra. */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    static final String EXTRA_RESULT = "SCAN_RESULT";

    static boolean useExternalApplicationIfAvailable;
    static boolean blockCameraRotation;
    static int customScanLayout;
    static int customScanSound;
    static boolean playSoundOnRead = true;
    static ZXUserCallback userCallback;

    public static void setUseExternalApplicationIfAvailable(final boolean use) {
        useExternalApplicationIfAvailable = use;
    }

    public static void setBlockCameraRotation(final boolean block) {
        blockCameraRotation = block;
    }

    public static void setCustomScanLayout(final int layoutResId) {
        customScanLayout = layoutResId;
    }

    public static void setCustomScanSound(final int rawResId) {
        customScanSound = rawResId;
    }

    public static void setUserCallback(final ZXUserCallback callback) {
        userCallback = callback;
    }

    public static void setPlaySoundOnRead(final boolean play) {
        playSoundOnRead = play;
    }

    /** Starts a scan for a result: the installed ZXing app if wanted and present, otherwise ZXCaptureActivity. */
    public static void scan(final Activity caller, final int requestCode) {
        final Intent external = new Intent(ACTION_SCAN);
        if (useExternalApplicationIfAvailable
                && !caller.getPackageManager().queryIntentActivities(external, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            external.putExtra("SCAN_MODE", "QR_CODE_MODE");
            caller.startActivityForResult(external, requestCode);
        } else {
            caller.startActivityForResult(new Intent(caller, ZXCaptureActivity.class), requestCode);
        }
    }

    /** The decoded text from onActivityResult's data, or null. */
    public static String getScannedText(final Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT);
    }
}
