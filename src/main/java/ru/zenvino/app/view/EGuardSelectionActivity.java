/*
 * Lets the user pick a guard timeout of off, 3, 5 or 10 and saves it with `EnumPrefs`. The four
 * list items show a check mark on the value currently stored. Tapping an item saves its value,
 * returns it to the caller under `EXTRA_TO` with `RESULT_OK`, and closes the screen. Leaving any
 * other way reports `RESULT_CANCELED`, and the quit broadcast also closes it.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class EGuardSelectionActivity extends WMAbstractActivity implements WMItem.OnItemClickListener {

    /**
     * Result extra holding the chosen timeout as an int: 0, 3, 5 or 10.
     */
    public static final String EXTRA_TO = "selected.TO";

    /**
     * Request code under which this screen can be started for a result.
     */
    public static final int REQUEST_CODE = 13335;

    private EQuitBroadcastReceiver quitReceiver;
    private WMItem toNone;
    private WMItem to5;
    private WMItem to3;
    private WMItem to10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EnumUIUtils.forcePortraitModeForNonTablets(this);
        setContentView(R.layout.activity_guard_selection);
        // Set before anything else so that Back or a quit broadcast returns a cancellation rather
        // than a result.
        setResult(RESULT_CANCELED);
        initUI();
        loadIntent();

        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter(EQuitBroadcastReceiver.ACTION_QUIT));
    }

    private void loadIntent() {
        // Exactly one item is checked when the stored value is 0, 3, 5 or 10. Any other stored
        // value leaves all four unchecked.
        int selectedId = EnumPrefs.getGuardTimeout(this);

        toNone.setRightArrowCustomIcon(selectedId == 0 ? R.drawable.ic_check : R.drawable.ic_uncheck);
        to3.setRightArrowCustomIcon(selectedId == 3 ? R.drawable.ic_check : R.drawable.ic_uncheck);
        to5.setRightArrowCustomIcon(selectedId == 5 ? R.drawable.ic_check : R.drawable.ic_uncheck);
        to10.setRightArrowCustomIcon(selectedId == 10 ? R.drawable.ic_check : R.drawable.ic_uncheck);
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

        toNone = (WMItem) findViewById(R.id.gg_none);
        to3 = (WMItem) findViewById(R.id.gg_3);
        to5 = (WMItem) findViewById(R.id.gg_5);
        to10 = (WMItem) findViewById(R.id.gg_10);

        // Items are styled top, middle, middle, bottom to match their order in the layout: off, 5,
        // 3, 10.
        toNone.setStyle(WMItemDisplayStyle.TOP);
        toNone.setTitle(R.string.guard_off);
        toNone.setRightArrowVisibility(true);

        to5.setStyle(WMItemDisplayStyle.MIDDLE);
        to5.setTitle(R.string.guard_5);
        to5.setRightArrowVisibility(true);

        to3.setStyle(WMItemDisplayStyle.MIDDLE);
        to3.setTitle(R.string.guard_3);
        to3.setRightArrowVisibility(true);

        to10.setStyle(WMItemDisplayStyle.BOTTOM);
        to10.setTitle(R.string.guard_10);
        to10.setRightArrowVisibility(true);

        // All four items share this activity as listener. `actionPerformed` tells them apart by
        // identity.
        toNone.setOnActionClickListener(this);
        to5.setOnActionClickListener(this);
        to3.setOnActionClickListener(this);
        to10.setOnActionClickListener(this);
    }

    @Override
    public void actionPerformed(WMItem action, boolean rightArrowTapped) {
        // Starts at 0, so a tap on any unrecognised item is treated like "off". Each check
        // compares the item by reference and sets its value, e.g. tapping `to10` yields 10.
        int to = 0;
        if (action == toNone) {
            to = 0;
        }

        if (action == to5) {
            to = 5;
        }

        if (action == to10) {
            to = 10;
        }

        if (action == to3) {
            to = 3;
        }

        // The value is saved here and also returned in the result, so it persists even if the
        // caller ignores the result.
        EnumPrefs.setGuardTimeout(this, to);

        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TO, to));
        finish();
    }
}
