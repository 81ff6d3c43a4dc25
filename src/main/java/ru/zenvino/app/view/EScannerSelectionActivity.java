/*
 * Lets the user pick between the internal scanner and an external ZXing scanner. The choice is
 * stored as a boolean through RTPrefs under the enum_pref_use_external_zxing key. onCreate sets a
 * canceled result in advance, builds the two rows and marks the stored choice. A tap writes the
 * choice and finishes with RESULT_OK and no data intent.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class EScannerSelectionActivity extends WMAbstractActivity implements WMItem.OnItemClickListener {

    public final static int REQUEST_CODE = 13237;

    private EQuitBroadcastReceiver quitReceiver;
    private WMItem toInt;
    private WMItem toExt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EnumUIUtils.forcePortraitModeForNonTablets(this);
        setContentView(R.layout.activity_scanner_selection);
        // This makes back or the home arrow report RESULT_CANCELED. Only a row tap replaces it.
        setResult(RESULT_CANCELED);
        initUI();
        // Must follow initUI, which assigns the toInt and toExt fields that updateStates uses.
        loadIntent();

        // Paired with unregisterReceiver in onDestroy through the quitReceiver field.
        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter("ru.zenvino.app.QUIT"));
    }

    private void loadIntent() {
        updateStates();
    }

    private void updateStates() {
        // If the preference is absent it reads as false, so on first use the internal row is the
        // one checked.
        boolean useExt = RTPrefs.getBoolean(this, R.string.enum_pref_use_external_zxing, false);
        // The conditions are complements, so exactly one row gets ic_check. For example, useExt
        // true leaves toInt unchecked and toExt checked.
        toInt.setRightArrowCustomIcon(useExt ? R.drawable.ic_uncheck : R.drawable.ic_check);
        toExt.setRightArrowCustomIcon(!useExt ? R.drawable.ic_uncheck : R.drawable.ic_check);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        setActionbarTitle(getString(R.string.enum_security_settings));
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonNavigatesUp(true, true);

        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));


        // Both ids must exist in activity_scanner_selection as WMItem views, or the casts and the
        // calls below fail.
        toInt = (WMItem) findViewById(R.id.gg_int);
        toExt = (WMItem) findViewById(R.id.gg_ext);

        toInt.setStyle(WMItemDisplayStyle.TOP);
        toInt.setTitle(R.string.scanner_use_int);
        toInt.setRightArrowVisibility(true);

        toExt.setStyle(WMItemDisplayStyle.BOTTOM);
        toExt.setTitle(R.string.scanner_use_ext);
        toExt.setRightArrowVisibility(true);

        toInt.setOnActionClickListener(this);
        toExt.setOnActionClickListener(this);
    }



    @Override
    public void actionPerformed(WMItem action, boolean rightArrowTapped) {
        // A tap on toInt stores false and a tap on toExt stores true. Any other item stores
        // nothing.
        if (action == toInt) {
            RTPrefs.setBoolean(this, R.string.enum_pref_use_external_zxing, false);
        }

        if (action == toExt) {
            RTPrefs.setBoolean(this,R.string.enum_pref_use_external_zxing, true);
        }


        // The result carries no data, so the caller learns only that a choice was made. The choice
        // itself is in the stored preference.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
