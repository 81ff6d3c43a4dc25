/*
 * Top-level settings menu with five rows: security, notifications, UI, unlinking the account, and
 * an about line. updateStats fills the row subtitles from PIN state, vibration flags and package
 * version info; it runs once in initUI and again on each applySettings call. Taps on security,
 * notifications and UI start their own screens. A tap on unlink opens a yes/no overlay and records
 * the tapped row in lastItemInQuestion, so actionYes can tell which question was confirmed.
 * Confirming the unlink broadcasts quit, removes activation data and finishes.
 */
package ru.zenvino.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMDialog;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;
import com.zalvolia.android.commons.widgets.WMPINOverlay;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class ESettingsActivity extends WMAbstractActivity implements View.OnClickListener, WMItem.OnItemClickListener, WMPINOverlay.PINAuthListener, WMDialog.OnDialogResultListener {

    private EQuitBroadcastReceiver quitReceiver;
    private WMItem grSec;
    private WMItem grNotifications;
    private WMItem grUI;
    private WMItem grUnlink;
    private WMItem grAbout;
    private WMDialogOverlay actionDialog;

    // tmp data container ref
    private WMItem lastItemInQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnumUIUtils.forcePortraitModeForNonTablets(this);
        setContentView(R.layout.activity_settings);
        initUI();

        // Paired with unregisterReceiver in onDestroy through the quitReceiver field.
        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter("ru.zenvino.app.QUIT"));
    }




    @Override
    protected void onResume() {
        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void applySettings() {
        // Only the subtitles are refreshed here. The rows, styles and listeners are set up once in
        // initUI.
        updateStats();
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
        // The home arrow goes through EnumUIUtils.goHome rather than only finishing this screen.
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




    private void initUI() {
        initWMUI();

        setActionBarVisibility(true);
        setActionbarTitle(getString(R.string.enum_settings));
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonNavigatesUp(true, true);

        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

        // One overlay is created and reused for every question. Its answers come back through this
        // activity's actionYes, actionNo, actionOk and actionInputReceived.
        actionDialog = new WMDialogOverlay(this);
        actionDialog.setOnDialogResultListener(this);


        grSec = (WMItem) findViewById(R.id.cfg_security);
        grUnlink = (WMItem) findViewById(R.id.cfg_unlink);
        grAbout = (WMItem) findViewById(R.id.cfg_about);
        grNotifications = (WMItem) findViewById(R.id.cfg_notifications);
        grUI = (WMItem) findViewById(R.id.cfg_ui);

        grSec.setStyle(WMItemDisplayStyle.MIDDLE);
        grNotifications.setStyle(WMItemDisplayStyle.MIDDLE);
        grUI.setStyle(WMItemDisplayStyle.MIDDLE);
        grUnlink.setStyle(WMItemDisplayStyle.TOP);
        grAbout.setStyle(WMItemDisplayStyle.BOTTOM);


        // Every row starts with info 0, so its subtitle is empty until updateStats fills it at the
        // end of initUI.
        setItem(grSec, R.drawable.ic_cfg_security, R.string.enum_security_settings, 0, false, false);
        setItem(grUnlink, R.drawable.ic_cfg_account, R.string.enum_unlink_account, 0, false, false);
        setItem(grAbout, R.drawable.ic_cfg_about, R.string.enum_about, 0, false, false);
        setItem(grNotifications, R.drawable.ic_cfg_notifications, R.string.enum_notifications, 0, false, false);
        setItem(grUI, R.drawable.ic_cfg_ui, R.string.enum_ui, 0, false, false);


        grSec.setOnActionClickListener(this);
        grNotifications.setOnActionClickListener(this);
        grUnlink.setOnActionClickListener(this);
        grAbout.setOnActionClickListener(this);
        grUI.setOnActionClickListener(this);

        // Must come after all five row fields are assigned, because updateStats writes to each of
        // them.
        updateStats();
    }

    private void updateStats() {
        // The security subtitle switches between the enabled and disabled summaries according to
        // whether a PIN is installed.
        grSec.setSubtitle(EnumPrefs.isPINInstalled(this) ? R.string.enum_security_summary_enabled : R.string.enum_security_summary_disabled);
        grNotifications.setSubtitle(buildNotificationsSummaryString());
        grUI.setSubtitle(R.string.enum_ui_summary);
        grUnlink.setSubtitle(R.string.enum_unlink_summary);
        grAbout.setAutolinks(false);
        grAbout.setSubtitle(loadVersionInfo(this));
    }


    private String buildNotificationsSummaryString() {
        // If both vibration flags are on, the general summary is used; tap only gives the keys
        // summary. Every other case falls to the response summary, so response only, and also both
        // flags off, return enum_notifications_summary_resp.
        return EnumPrefs.isVibrateOnTap(this) && EnumPrefs.isVibrateOnResponce(this) ? getString(R.string.enum_notifications_summary) :
                EnumPrefs.isVibrateOnTap(this) ? getString(R.string.enum_notifications_summary_keys) : getString(R.string.enum_notifications_summary_resp);
    }

    /**
     * Formats enum_about_summary with this package's versionName and versionCode. Any Throwable is
     * printed and leaves the buffer empty, so callers get an empty string instead of an exception.
     */
    public static String loadVersionInfo(Context ctx) {
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            sb.append(ctx.getString(R.string.enum_about_summary, pi.versionName, pi.versionCode));
        } catch (Throwable err) {
            err.printStackTrace();
        }

        return sb.toString();
    }

    private void setItem(WMItem item, int icon, int title, int info, boolean hasMore, boolean isCheckbox) {
        // An id of 0 or less becomes an empty string instead of calling getString, which throws on
        // an invalid id. For example, info 0 gives an empty subtitle.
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
        if (item == grSec) {
            Intent intent = new Intent(this, ESettingsSecurityActivity.class);

            // When no PIN is installed, the security screen is started with pin.NOW set to true.
            // When a PIN exists, the extra is absent.
            if (!EnumPrefs.isPINInstalled(this)) {
                intent.putExtra("pin.NOW", true);
            }
            startActivity(intent);
        }
        if (item == grUnlink) {
            // Recorded before the dialog opens, because actionYes gets no reference to the row and
            // compares against this field.
            lastItemInQuestion = item;
            actionDialog.showDialog(WMDialogOverlay.DialogType.QUESTION, getString(R.string.unlink_account_confirmation), null);
        }

        if (item == grNotifications) {
            startActivity(new Intent(this, ENotificaitonsSettingsActivity.class));
        }

        if (item == grUI) {
            startActivity(new Intent(this, EUSettingsActivity.class));
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void actionYes() {
        // The field still holds whichever row asked last, so a yes acts only when that row was
        // unlink.
        if (grUnlink == lastItemInQuestion) {
            // The quit broadcast goes out first, reaching every screen that registered for
            // "ru.zenvino.app.QUIT". Activation data is removed after that, and this screen closes
            // last.
            EQuitBroadcastReceiver.broadcastQuit(this);
            EnumPrefs.removeActivationData(this);
            finish();
        }
    }

    @Override
    public void actionNo() {

    }

    @Override
    public void actionOk() {

    }

    @Override
    public void actionInputReceived(String text) {

    }

    @Override
    public void authOK() {

    }
}
