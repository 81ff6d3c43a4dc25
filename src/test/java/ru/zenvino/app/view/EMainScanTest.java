/*
 * Drives the main screen's QR scanning end to end under Robolectric. A tap on the scan view starts
 * the built-in capture activity, and a synthetic camera frame carrying a QR code is fed to it. The
 * capture activity's result is handed back to the main screen, whose displayed response is checked
 * against a value computed separately with EnumAlgorithm. setUp activates a test account and
 * registers the beep sound with ShadowMediaPlayer, so every player created during a test is
 * collected in players. Other tests cover the external ZXing app path, the scanner's
 * troubleshooting, home and back hooks, and fast scan opening the scanner as the main screen
 * starts.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.branebex.labs.android.robotools.settings.RTPrefs;
import eu.branebex.zxscan.ZXCaptureActivity;

import ru.zenvino.R;
import ru.zenvino.TestServer;
import ru.zenvino.crypt.EnumAlgorithm;
import ru.zenvino.util.EnumPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EMainScanTest {

    /**
     * The test expects c to be the challenge and p to yield the purse, shown without its leading
     * letter. It expects a to be the amount, which expectedPayment splits into 10 and 50.
     */
    private static final String PAYMENT = "enum:payment?c=12345&p=Z123456789012&a=10.50";

    private Application app;
    /**
     * JUnit makes a new test instance per test, so this list starts empty each time and counts
     * only the players made during that test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.activate(app);
        EnumPrefs.setPromptedForPIN(app);
        // This static cache is shared across screens and is cleared so that no earlier test's PIN
        // carries over.
        EMainActivity.cachedPin = null;
        // ShadowMediaPlayer only prepares data sources it has media info for, so the beep resource
        // is registered here with a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ru.zenvino/" + R.raw.ebeep), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Computes the response apart from the screen, using the same seed and code the account was
     * activated with, so a wrong displayed value fails the assert instead of matching itself.
     */
    private static String expectedPayment() throws Exception {
        EnumAlgorithm alg = new EnumAlgorithm(TestServer.seed(), TestServer.CODE);
        return alg.responseForChallenge("12345", "", "123456789012", alg.getCombinedAmount(10, 50));
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps scan_view's inner view, which holds the click listener, as a finger would. */
    private static void tapScan(Activity main) {
        ((ViewGroup) main.findViewById(R.id.scan_view)).getChildAt(0).performClick();
    }

    /** Taps scan_view and starts the capture activity the main screen asked for. */
    private static ActivityController<ZXCaptureActivity> startScanner(Activity main) {
        tapScan(main);
        // The tap only records the start request; the capture activity is then built from that
        // exact intent so it sees whatever extras the main screen put in.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ZXCaptureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ZXCaptureActivity.class, started).setup();
    }

    /** An NV21 frame of the preview size whose Y plane holds the QR code of text. */
    private static byte[] frame(Camera cam, String text) throws Exception {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // NV21 holds a full-resolution Y plane followed by half as many interleaved chroma bytes,
        // so a 640x480 preview, for example, needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 255 makes every luma byte white, so a null text gives a blank frame with nothing to
        // decode.
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // Black modules go into the Y plane only, shifted 120 columns right and 40
                        // rows down. The 400x400 code therefore spans columns 120 to 519 and rows
                        // 40 to 439, so the preview must be at least 520 by 440 to hold it in the
                        // luma plane.
                        nv21[(y + 40) * size.width + x + 120] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Feeds a frame to the scanner; returns the result it finished with, or null while it runs. */
    private static Intent feed(ActivityController<ZXCaptureActivity> scanner, String text) throws Exception {
        // The capture activity's camera is read from its camera field so its shadow can deliver
        // the frame.
        Camera cam = ReflectionHelpers.getField(scanner.get(), "camera");
        shadowOf(cam).invokePreviewCallback(frame(cam, text));
        // The frame is handled within the preview callback; a scanner that is not finishing
        // afterwards found nothing and keeps scanning.
        if (!scanner.get().isFinishing()) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        return shadowOf(scanner.get()).getResultIntent();
    }

    private static void answer(Activity main, Intent request, Intent result) {
        // Hands the result to the main screen as onActivityResult would receive it. Idling the
        // looper then runs any work it posts, so the views show the outcome before the test reads
        // them.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannedPaymentCodeShowsResponseWithSound() throws Exception {
        EnumPrefs.setLoudScanEnabled(app, true);
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        ActivityController<ZXCaptureActivity> scanner = startScanner(main);
        answer(main, scanner.getIntent(), feed(scanner, PAYMENT));

        // The screen groups the response digits with spaces, so the spaces are removed before
        // comparing.
        assertEquals(expectedPayment(), shown(main, R.id.response_code).replace(" ", ""));
        assertEquals(main.getString(R.string.toast_wallet, "123456789012"), shown(main, R.id.purse));
        assertEquals(main.getString(R.string.toast_amount, "10.50"), shown(main, R.id.amount));
        // Exactly one player is expected, made for the beep and actually playing, because loud
        // scan was enabled.
        assertEquals(1, players.size());
        assertEquals(R.raw.ebeep, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void silentNonEnumCodeShowsInvalidDataAndBlankFrameKeepsScanning() throws Exception {
        EnumPrefs.setLoudScanEnabled(app, false);
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        ActivityController<ZXCaptureActivity> scanner = startScanner(main);
        // A blank frame must not end the scan; only the following "hello" frame finishes it and is
        // answered to the main screen.
        assertNull(feed(scanner, null));
        answer(main, scanner.getIntent(), feed(scanner, "hello"));

        assertEquals(main.getString(R.string.invalid_enum_url_data),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wm_dialog_text)).getText().toString());
        assertFalse(main.findViewById(R.id.response_code).isShown());
        // With loud scan off, no player is created at all, not merely left silent.
        assertTrue(players.isEmpty());
    }

    @Test
    public void externalScannerAnswersLikeOwnScanner() throws Exception {
        RTPrefs.setBoolean(app, R.string.enum_pref_use_external_zxing, true);
        // Registering a resolver for the ZXing SCAN action makes the package manager report the
        // external app as installed, which the main screen needs before it sends that action.
        ResolveInfo zxing = new ResolveInfo();
        zxing.activityInfo = new android.content.pm.ActivityInfo();
        zxing.activityInfo.packageName = "com.google.zxing.client.android";
        zxing.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), zxing);

        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        tapScan(main);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // The external app's reply carries the scanned text in the SCAN_RESULT extra, so only that
        // extra is filled.
        answer(main, request, new Intent().putExtra("SCAN_RESULT", PAYMENT));
        assertEquals(expectedPayment(), shown(main, R.id.response_code).replace(" ", ""));

        EnumAlgorithm alg = new EnumAlgorithm(TestServer.seed(), TestServer.CODE);
        // Reusing the same request for a second reply shows that repeated results are handled. A
        // login code with only a challenge gives the single-argument response and hides the purse
        // row.
        answer(main, request, new Intent().putExtra("SCAN_RESULT", "enum:login?c=12345"));
        assertEquals(alg.responseForChallenge("12345"), shown(main, R.id.response_code).replace(" ", ""));
        assertFalse(main.findViewById(R.id.purse).isShown());
    }

    @Test
    public void scannerHooksOpenTroubleshootingAndCancel() {
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        ZXCaptureActivity scanner = startScanner(main).get();
        assertEquals(main.getString(R.string.qr_code_scanner_title), shown(scanner, R.id.ab_title));
        scanner.findViewById(R.id.qr_troubles).performClick();
        // The troubleshooting screen is read from the application's record of started activities,
        // and tapping the link also closes the scanner.
        assertEquals(QRCodeScannerTroubleshootDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        scanner = startScanner(main).get();
        // The layout shows one of two home views, so whichever is visible is the one tapped.
        View home = scanner.findViewById(R.id.ab_home).isShown() ? scanner.findViewById(R.id.ab_home) : scanner.findViewById(R.id.ab_home_full);
        home.performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        scanner = startScanner(main).get();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void fastScanOpensScannerWithMainScreen() {
        EnumPrefs.setFastScanEnabled(app, true);
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        // No tap happens here: with fast scan on, setting up the main screen alone starts the
        // capture activity.
        assertEquals(ZXCaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
