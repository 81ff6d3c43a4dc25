/*
 * Shows a small help screen for the QR scanner with two tappable rows. One row switches the app to
 * an external ZXing-based scanner, or sends the user to the store when none is installed. The
 * other opens a support page. On creation and on each new intent, the first row's title is chosen
 * by asking the package manager whether any activity from a recognised package handles the ZXing
 * scan action. Tapping a row runs its action, returns RESULT_OK and closes; leaving any other way
 * keeps RESULT_CANCELED.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import java.util.List;

import ru.zenvino.R;

public class QRCodeScannerTroubleshootDialog extends WMAbstractActivity implements WMItem.OnItemClickListener {

    private WMItem itmInstallOrSwitch;
    private WMItem itmSupprot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Window features must be requested before setContentView, so this call stays ahead of the
	    // layout inflation.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qr_scanner_troubleshooting_dialog);
        // Default result for back or up navigation; actionPerformed replaces it with RESULT_OK
        // only after a row is tapped.
        setResult(RESULT_CANCELED);

        initUI();
    }

    public void wmMessageReceived(String aClass, Intent intent) {
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it, then recomputes the first row's
        // title from the packages installed now.
        setIntent(intent);
        loadIntent();
    }

    private void loadIntent() {

        updateStates();
    }

	@Override
	public void applySettings() {

	}

    @Override
    public void onSearchButtonPressed() {
        onSearchRequested();
    }

    @Override
    public void onTitlePressed() {

    }

	@Override
	public void onSettingsButtonPressed() {

	}

	@Override
	public void onRefreshButtonPressed() {


	}

	@Override
	public void onHomeButtonPressed() {

	}

	@Override
	public boolean onHomeButtonLongPressed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPhoneShaked() {

	}


    private void initUI() {

        initWMUI();
        setActionBarVisibility(true);
        setSearchButtonVisibility(false);
        setRefreshButtonVisibility(false);
        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);
        setActionbarTitle(getString(R.string.qr_scanner_help));

        // Both rows come from the layout set in onCreate, which must have run first or these
        // lookups find nothing.
        itmInstallOrSwitch = (WMItem) findViewById(R.id.itm_install_or_switch);
        itmSupprot = (WMItem) findViewById(R.id.itm_support);

        itmInstallOrSwitch.setStyle(WMItemDisplayStyle.TOP);
        itmInstallOrSwitch.setRightArrowVisibility(true);

        itmSupprot.setStyle(WMItemDisplayStyle.BOTTOM);
        itmSupprot.setRightArrowVisibility(true);
        itmSupprot.setTitle(R.string.write_to_support);

        // This activity handles clicks of both rows in actionPerformed, which tells them apart by
        // reference.
        itmInstallOrSwitch.setOnActionClickListener(this);
        itmSupprot.setOnActionClickListener(this);

        // Sets the first row's title; the support row's title is fixed above.
        updateStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    private void updateStates() {

        // The title depends only on whether a matching scanner is present at call time; nothing is
        // cached.
        if (isExternalScannerInstalled()) {
            itmInstallOrSwitch.setTitle(R.string.switch_qr_to_external);
        } else {
            itmInstallOrSwitch.setTitle(R.string.install_external_qr);
        }

    }

    private boolean isExternalScannerInstalled() {
        final PackageManager pm = getPackageManager();
        // Implicit intent for the ZXing scan action; only activities matching the default category
        // are listed.
        final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        final List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (final ResolveInfo availableApp : availableApps) {
            final String packageName = availableApp.activityInfo.packageName;
            // Substring match, so any package whose name contains either identifier counts, and
            // entries with an empty package name are skipped. An empty result list yields false.
            if (!TextUtils.isEmpty(packageName) && (packageName.contains("com.google.zxing.client.android") || packageName.contains("com.srowen.bs.android"))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void actionPerformed(WMItem wmItem, boolean rightArrowTapped) {
        if (wmItem == itmInstallOrSwitch) {
            // Re-checks installation rather than trusting the current title. Both branches set the
            // external-scanner preference to true; when no scanner is installed, the store page is
            // opened as well.
            if (isExternalScannerInstalled()) {
                RTPrefs.setBoolean(this, R.string.enum_pref_use_external_zxing, true);
                AppTools.showToast(this, getString(R.string.external_qr_scanner_activated), false);
            } else {
                RTPrefs.setBoolean(this, R.string.enum_pref_use_external_zxing, true);
                AppTools.openInternetAddress(this, "market://details?id=com.google.zxing.client.android");
            }
        } else if (wmItem == itmSupprot) {
            AppTools.openInternetAddress(this, getString(R.string.qr_support_link));
        }

        // Reached for any call, including one from an unknown item, so the caller sees RESULT_OK
        // after every tap.
        setResult(RESULT_OK);
        finish();
    }
}
