/*
 * Checks the QR scanner troubleshooting screen's choices against what the package manager reports.
 * When the ZXing package resolves the SCAN action, the first item switches the app to the external
 * scanner and confirms with a toast; otherwise it opens the ZXing market page. The support item
 * opens the configured support link. registerScanApp runs before each screen is built, because
 * titles are checked right after setup.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.zalvolia.android.commons.widgets.WMItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import ru.zenvino.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTroubleshootDialogTest {

    private static void registerScanApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Only the package name differs between the tests, so it alone decides which choice the
        // screen offers.
        info.activityInfo.name = packageName + ".CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), info);
    }

    /** Taps the item and checks that the screen closes with RESULT_OK. */
    private static void tap(Activity a, int item) {
        // WMItem rows take clicks on their inner root view, so the click goes there, as a finger's
        // would.
        a.findViewById(item).findViewById(R.id.root).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static String title(Activity a, int item) {
        return ((WMItem) a.findViewById(item)).getTitle();
    }

    private static boolean useExternal(Activity a) {
        // The default is false, so reading true proves the tap wrote the preference.
        return RTPrefs.getBoolean(a, R.string.enum_pref_use_external_zxing, false);
    }

    @Test
    public void installedZXingIsSwitchedTo() {
        registerScanApp("com.google.zxing.client.android");
        Activity a = Robolectric.buildActivity(QRCodeScannerTroubleshootDialog.class).setup().get();
        assertEquals(a.getString(R.string.switch_qr_to_external), title(a, R.id.itm_install_or_switch));
        tap(a, R.id.itm_install_or_switch);
        assertTrue(useExternal(a));
        assertEquals(a.getString(R.string.external_qr_scanner_activated),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wm_dialog_text)).getText().toString());
    }

    @Test
    public void withoutZXingTheMarketLinkOpens() {
        // Another scanner app resolves the action here, so any SCAN handler is not enough; the
        // market link is offered unless the ZXing package itself is found.
        registerScanApp("org.example.otherscanner");
        Activity a = Robolectric.buildActivity(QRCodeScannerTroubleshootDialog.class).setup().get();
        assertEquals(a.getString(R.string.install_external_qr), title(a, R.id.itm_install_or_switch));
        tap(a, R.id.itm_install_or_switch);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
    }

    @Test
    public void supportLinkOpens() {
        // No resolver is registered, so this runs with no scanner app installed at all.
        Activity a = Robolectric.buildActivity(QRCodeScannerTroubleshootDialog.class).setup().get();
        assertEquals(a.getString(R.string.write_to_support), title(a, R.id.itm_support));
        tap(a, R.id.itm_support);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(a.getString(R.string.qr_support_link), link.getDataString());
    }
}
