/*
 * Shows two rows that choose whether pressing back should log the user off, and stores the choice
 * through EnumPrefs. onCreate builds the rows, marks the stored choice with check icons and sets a
 * canceled result in advance. A tap on either row writes the preference, replaces the result with
 * RESULT_OK and closes the screen. A quit broadcast receiver is registered for the whole life of
 * the activity, from onCreate to onDestroy.
 */
package ru.zenvino.app.view;

import android.app.Activity;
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

public class ELogoffSelectionActivity extends WMAbstractActivity implements WMItem.OnItemClickListener {

    public final static int REQUEST_CODE = 13337;
    public final static String EXTRA_TO = "selected.TO";


    private EQuitBroadcastReceiver quitReceiver;
    private WMItem toNothing;
    private WMItem toLogoff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EnumUIUtils.forcePortraitModeForNonTablets(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logoff_selection);
        // This is set before the user can act, so leaving with back or the home arrow reports
        // RESULT_CANCELED to the caller. A tap in actionPerformed later replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        initUI();
        // Must run after initUI, because it uses the two row fields that initUI assigns.
        loadIntent();

        // Paired with unregisterReceiver in onDestroy. The receiver is kept in a field so that the
        // later call can find it.
        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter("ru.zenvino.app.QUIT"));
    }

    private void loadIntent() {
        boolean logoffOnBack = EnumPrefs.isBackShouldLogoff(this);
        // The two conditions are complements, so exactly one row shows ic_check. For example, with
        // logoff-on-back true, toNothing gets ic_uncheck and toLogoff gets ic_check.
        toNothing.setRightArrowCustomIcon(logoffOnBack ? R.drawable.ic_uncheck : R.drawable.ic_check);
        toLogoff.setRightArrowCustomIcon(!logoffOnBack ? R.drawable.ic_uncheck : R.drawable.ic_check);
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
        setActionbarTitle(getString(R.string.enum_settings));
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonNavigatesUp(true, true);

        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));


        // Both ids must exist in activity_logoff_selection, and the casts require both views to be
        // WMItem.
        toNothing = (WMItem) findViewById(R.id.gg_none);
        toLogoff = (WMItem) findViewById(R.id.gg_logoff);


        toNothing.setStyle(WMItemDisplayStyle.TOP);
        toNothing.setTitle(R.string.logout_on_back_nothing);
        toNothing.setRightArrowVisibility(true);

        toLogoff.setStyle(WMItemDisplayStyle.BOTTOM);
        toLogoff.setTitle(R.string.logout_on_back_deauth);
        toLogoff.setRightArrowVisibility(true);

        toNothing.setOnActionClickListener(this);
        toLogoff.setOnActionClickListener(this);
    }



    @Override
    public void actionPerformed(WMItem action, boolean rightArrowTapped) {
        int timeout = 0;
        // Identity comparison with the stored rows decides which value is written. A tap on any
        // other item writes nothing but still ends the screen with RESULT_OK below.
        if (action == toNothing) {
            EnumPrefs.setBackShouldLogoff(this, false);
        }

        if (action == toLogoff) {
            EnumPrefs.setBackShouldLogoff(this, true);
        }


        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TO, timeout));
        // The result set just above is what the caller receives once this finish completes.
        finish();
    }
}
