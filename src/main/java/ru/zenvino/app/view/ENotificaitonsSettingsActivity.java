/*
 * Settings screen with three checkbox rows: vibrate on tap, vibrate on response and silent
 * scanning, each backed by an EnumPrefs flag. A tap flips the matching flag and then redraws all
 * three rows through updateStats, which reads every flag back. While the screen is resumed it also
 * listens for shared-preference changes, so a reported change redraws the rows as well. The
 * drop-down menu has a single entry, which restarts the app at EMainActivity as a fresh task.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.WMSettingUtils;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;
import com.zalvolia.android.commons.widgets.WMPINOverlay;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class ENotificaitonsSettingsActivity extends WMAbstractActivity implements View.OnClickListener, WMItem.OnItemClickListener, WMPINOverlay.PINAuthListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private EQuitBroadcastReceiver quitReceiver;
    private WMItem grVot;
    private WMItem grVor;
    private WMItem grSilentScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnumUIUtils.forcePortraitModeForNonTablets(this);
        setContentView(R.layout.activity_notify_settings);
        initUI();

        // Paired with unregisterReceiver in onDestroy. The field keeps the receiver so that call
        // can find it.
        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter("ru.zenvino.app.QUIT"));
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the preference listener runs only while the
        // screen is resumed and is not left attached to a paused activity.
        WMSettingUtils.registerOnSettingsChangeListener(this, this);
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }


    @Override
    public void applySettings() {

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
    protected void onPause() {
        WMSettingUtils.unregisterOnSettingsChangeListener(this, this);
        super.onPause();
    }

    private void updateStats() {
        // Silent scan is shown as the inverse of the loud-scan flag, so with loud scan on the
        // silent row is unchecked. The action bar is then given the current tap-vibration flag so
        // its own taps follow a change made on this screen.
        grVot.setChecked(EnumPrefs.isVibrateOnTap(this));
        grVor.setChecked(EnumPrefs.isVibrateOnResponce(this));
        grSilentScan.setChecked(!EnumPrefs.isLoudScanEnabled(this));
        getWMActionBarController().setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }




    private void initUI() {
        initWMUI();

        setActionBarVisibility(true);
        setActionbarTitle(getString(R.string.enum_settings_nf));
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonNavigatesUp(true, true);

        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

        grVot = (WMItem) findViewById(R.id.cfg_vot);
        grVor = (WMItem) findViewById(R.id.cfg_vor);
        grSilentScan = (WMItem) findViewById(R.id.cfg_silentscan);

        grSilentScan.setStyle(WMItemDisplayStyle.TOP);
        grVot.setStyle(WMItemDisplayStyle.MIDDLE);
        grVor.setStyle(WMItemDisplayStyle.BOTTOM);


        // Icon 0 is passed through unchanged. Each row has no right arrow and is rendered as a
        // checkbox.
        setItem(grVot, 0, R.string.enum_settings_vot, R.string.enum_settings_vot_info, false, true);
        setItem(grVor, 0, R.string.enum_settings_vor, R.string.enum_settings_vor_info, false, true);
        setItem(grSilentScan, 0, R.string.enum_settings_silent_scan, R.string.enum_settings_silent_scan_info, false, true);

        grVot.setOnActionClickListener(this);
        grVor.setOnActionClickListener(this);
        grSilentScan.setOnActionClickListener(this);


        // Id 0 is the only entry added. onDropDownMenuSelected does not check which item was
        // chosen.
        addMenuItem(0, R.string.return_to_dashboard);
        // Called last, because it needs all three row fields to be assigned.
        updateStats();
    }

    private void setItem(WMItem item, int icon, int title, int info, boolean hasMore, boolean isCheckbox) {
        // A resource id of 0 or less becomes an empty string instead of going to getString, which
        // throws on an invalid id. For example, info 0 gives an empty subtitle.
        setItem(item, icon, title > 0 ? getString(title) : "", info > 0 ? getString(info) : "", hasMore, isCheckbox);
    }

    private void setItem(WMItem item, int icon, String title, String info, boolean hasMore, boolean isCheckbox) {
        item.setIcon(icon);
        item.setTitle(title);
        item.setSubtitle(info);
        item.setRightArrowVisibility(hasMore);
        item.setCheckbale(isCheckbox);
    }

    @Override
    public void onPhoneShaked() {

    }

    @Override
    public void actionPerformed(WMItem item, boolean rightArrowTapped) {
        if (item == grSilentScan) {
            // Each branch reads the current flag, stores its negation and redraws. For example,
            // loud scan true becomes false, and the silent row then turns checked.
            EnumPrefs.setLoudScanEnabled(this, !EnumPrefs.isLoudScanEnabled(this));
            updateStats();
        }
        if (item == grVot) {
            EnumPrefs.setVibrateOnTap(this, !EnumPrefs.isVibrateOnTap(this));
            updateStats();
        }
        if (item == grVor) {
            EnumPrefs.setVibrateOnResponce(this, !EnumPrefs.isVibrateOnResponce(this));
            updateStats();
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void authOK() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores the key and redraws every row for any change.
        updateStats();
    }

    @Override
    public void onDropDownMenuSelected(WMDropDownMenuItem item) {
        // When this activity runs inside a parent activity, the parent is finished too, so it does
        // not stay behind the restarted task.
        if (getParent() != null) {
            getParent().finish();
        }
        // NEW_TASK combined with CLEAR_TASK clears the task's existing activities, so
        // EMainActivity becomes the only one in it.
        startActivity(new Intent(this, EMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
