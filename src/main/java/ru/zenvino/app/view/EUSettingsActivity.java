/*
 * Shows UI settings: a fast-scan checkbox toggled in place, plus rows that open the autoclose
 * timeout picker, the scanner choice screen and the back-button behaviour dialog. updateStats
 * rebuilds every row from stored preferences. It runs after initUI, on each resume, after relevant
 * results and on any shared preference change. The preference listener is registered in onResume
 * and removed in onPause, so changes are tracked only while the screen is in front. The quit
 * receiver spans onCreate to onDestroy.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zalvolia.android.commons.PreferenceTools;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.WMSettingUtils;
import com.zalvolia.android.commons.view.BackButtonBehaviourActivityDialog;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class EUSettingsActivity extends WMAbstractActivity implements
        View.OnClickListener, WMItem.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private EQuitBroadcastReceiver quitReceiver;
    private WMItem grAutoScan;
    private WMItem grAutoClose;
    private WMItem grLogoutOnBack;
    private WMItem cfgZxing;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnumUIUtils.forcePortraitModeForNonTablets(this);
        setContentView(R.layout.activity_ui_settings);
        initUI();

        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this),
                new IntentFilter("ru.zenvino.app.QUIT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is attached only between resume
        // and pause.
        WMSettingUtils.registerOnSettingsChangeListener(this, this);
        updateNetworkStatusIndicator(WMNetworkState.UP);
        // Also refreshes after returning from EScannerSelectionActivity, whose result
        // onActivityResult does not match, because onResume follows any activity result.
        updateStats();
    }

    @Override
    public void applySettings() {

    }

    @Override
    protected void onPause() {
        WMSettingUtils.unregisterOnSettingsChangeListener(this, this);
        super.onPause();
    }

    private void updateStats() {
        grAutoScan.setChecked(EnumPrefs.isFastScanEnabled(this));
        // Reads a boolean stored under the resource key, defaulting to false, so with nothing
        // saved the row shows the internal scanner subtitle.
        cfgZxing.setSubtitle(RTPrefs.getBoolean(this, R.string.enum_pref_use_external_zxing, false) ? R.string.scanner_use_ext : R.string.scanner_use_int);

        int to = EnumPrefs.getAutocloseTimeout(this);
        // Only the four values the timeout picker stores have subtitles. Any other value leaves
        // the subtitle as it was, which at first is the empty string from setItem.
        switch (to) {
            case 0:
                grAutoClose.setSubtitle(R.string.to_none);
                break;
            case 5:
                grAutoClose.setSubtitle(R.string.to_5);
                break;
            case 10:
                grAutoClose.setSubtitle(R.string.to_10);
                break;
            case 15:
                grAutoClose.setSubtitle(R.string.to_15);
                break;
        }
        // The back-logout row shows only when a PIN is installed.
        grLogoutOnBack.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE : View.GONE);
        grLogoutOnBack
                .setSubtitle(EnumPrefs.isBackShouldLogoff(this) ? R.string.logout_on_back_deauth
                        : R.string.logout_on_back_nothing);
        // Set after the EnumPrefs subtitle above, so this is what the row displays: ask_every_time
        // when the user is asked each time, otherwise exit or home depending on the stored choice.
        if (PreferenceTools.isLogoutOnBackButtonPressQuestionEveryTime(this)) {
            grLogoutOnBack.setSubtitle(R.string.ask_every_time);
        } else {
            grLogoutOnBack
                    .setSubtitle(PreferenceTools.isLogoutOnBackButtonPress(this) ? R.string.exit_from_application
                            : R.string.go_to_home);
        }
    }

    @Override
    public void onSearchButtonPressed() {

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
        // The home button leaves through EnumUIUtils.goHome.
        EnumUIUtils.goHome(this);
    }

    @Override
    public boolean onHomeButtonLongPressed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }

    @Override
    public void onPhoneShaked() {

    }

    private void initUI() {
        initWMUI();
        setActionBarVisibility(true);
        setActionbarTitle(getString(R.string.enum_settings_ui));
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonNavigatesUp(true, true);
        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

        grAutoScan = (WMItem) findViewById(R.id.cfg_autoscan);
        grAutoClose = (WMItem) findViewById(R.id.cfg_autoclose);
        grLogoutOnBack = (WMItem) findViewById(R.id.cfg_logout_on_back);
        cfgZxing = (WMItem) findViewById(R.id.cfg_zxing);

        grAutoScan.setStyle(WMItemDisplayStyle.TOP);
        grAutoClose.setStyle(WMItemDisplayStyle.MIDDLE);
        cfgZxing.setStyle(WMItemDisplayStyle.MIDDLE);
        grLogoutOnBack.setStyle(WMItemDisplayStyle.BOTTOM);

        grAutoClose.setRightArrowCustomIcon(R.drawable.ic_menu_more);
        grLogoutOnBack.setRightArrowCustomIcon(R.drawable.ic_menu_more);

        setItem(grLogoutOnBack, 0, R.string.logout_on_back, 0, true, false);
        setItem(grAutoScan, 0, R.string.enum_settings_fast_scan,
                R.string.enum_settings_fast_scan_info, false, true);
        setItem(grAutoClose, 0, R.string.enum_settings_autoclose, 0, true,
                false);
        setItem(cfgZxing, 0, R.string.enum_use_external_scanner, 0, true,
                false);

        grAutoScan.setOnActionClickListener(this);
        grAutoClose.setOnActionClickListener(this);
        grLogoutOnBack.setOnActionClickListener(this);
        cfgZxing.setOnActionClickListener(this);

        addMenuItem(0, R.string.return_to_dashboard);
        updateStats();
    }

    /**
     * A resource id of 0 or less becomes an empty string; grAutoClose, for example, has an empty
     * subtitle until updateStats sets one.
     */
    private void setItem(final WMItem item, final int icon, final int title,
                         final int info, final boolean hasMore, final boolean isCheckbox) {
        setItem(item, icon, title > 0 ? getString(title) : "",
                info > 0 ? getString(info) : "", hasMore, isCheckbox);
    }

    private void setItem(final WMItem item, final int icon, final String title,
                         final String info, final boolean hasMore, final boolean isCheckbox) {
        item.setIcon(icon);
        item.setTitle(title);
        item.setSubtitle(info);
        item.setRightArrowVisibility(hasMore);
        item.setCheckbale(isCheckbox);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void actionPerformed(WMItem action, boolean rightArrowTapped) {
        // Flips the fast-scan flag and redraws the checkbox at once; the other rows open screens
        // whose changes reach updateStats later.
        if (action == grAutoScan) {
            EnumPrefs.setFastScanEnabled(this,
                    !EnumPrefs.isFastScanEnabled(this));
            updateStats();
        }
        if (action == grAutoClose) {
            startActivityForResult(new Intent(this,
                            ETimeoutSelectionActivity.class),
                    ETimeoutSelectionActivity.REQUEST_CODE);
        }
        if (action == grLogoutOnBack) {
            showLogoffOptionSelector();
        }
        if (action == cfgZxing) {
            startActivityForResult(new Intent(this,
                            EScannerSelectionActivity.class),
                    EScannerSelectionActivity.REQUEST_CODE);
        }
    }

    @Override
    public void actionYes() {
    }

    private void showLogoffOptionSelector() {
        startActivityForResult(
                new Intent(this, BackButtonBehaviourActivityDialog.class),
                BackButtonBehaviourActivityDialog.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result from the back-button dialog refreshes the rows, but the timeout picker
        // refreshes only on RESULT_OK, when it has saved a new value.
        if (requestCode == BackButtonBehaviourActivityDialog.REQUEST_CODE) {
            updateStats();
        } else if (requestCode == ETimeoutSelectionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            updateStats();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        updateStats();
    }

    @Override
    public void onDropDownMenuSelected(WMDropDownMenuItem item) {
        // Return to dashboard closes the parent if there is one, starts EMainActivity with
        // NEW_TASK and CLEAR_TASK, then finishes this activity.
        if (getParent() != null) {
            getParent().finish();
        }
        startActivity(new Intent(this, EMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
