/*
 * Lets the user choose what the back button does (exit the application, go home, or ask every
 * time) and saves that choice through PreferenceTools. Each choice is a WMItem row whose
 * right-arrow icon switches between the radio-on and radio-off images to show the current pick.
 * With EXTRA_NONSETTINGS_SCREEN in the intent the ask row is hidden, and since there is no
 * remember checkbox, the tapped choice is stored as it is. Tapping a row saves and finishes with
 * RESULT_OK, and the cancel button finishes with RESULT_CANCELED.
 */
package com.zalvolia.android.commons.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.PreferenceTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

public class BackButtonBehaviourActivityDialog extends WMAbstractActivity implements View.OnClickListener, WMItem.OnItemClickListener
{

    /**
     * Same key and request code as in BackButtonActionDialog; only the presence of the extra
     * matters.
     */
    public static final String EXTRA_NONSETTINGS_SCREEN = "cfg";
    public static final int REQUEST_CODE = 138;

    private LinearLayout actionsList;
    private View btnCancel;
    private boolean logout = false;
    private boolean ask = false;

    private WMItem itmHome;
    private WMItem itmExit;
    private WMItem itmAsk;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_back_button_behaviour);
        // Default result, so closing without picking a row reports a cancel.
        setResult(RESULT_CANCELED);
        initUI();
        loadIntent();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so updateStates reads the new extras rather than the first
        // intent's.
        setIntent(intent);
        loadIntent();
    }

    private void loadIntent()
    {
        updateStates();
    }

    @Override
    public void applySettings()
    {
    }

    @Override
    public void onSearchButtonPressed()
    {
        onSearchRequested();
    }

    @Override
    public void onTitlePressed()
    {
    }

    @Override
    public void onSettingsButtonPressed()
    {
    }

    @Override
    public void onRefreshButtonPressed()
    {
    }

    @Override
    public void onHomeButtonPressed()
    {
    }

    @Override
    public boolean onHomeButtonLongPressed()
    {
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPhoneShaked()
    {
    }

    private void initUI()
    {
        initWMUI();

        setActionBarVisibility(true);
        setSearchButtonVisibility(false);
        setRefreshButtonVisibility(false);
        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);

        setActionbarTitle(getString(R.string.back_button_todo));

        actionsList = (LinearLayout) findViewById(R.id.digiseller_product_buy_list);
        btnCancel = findViewById(R.id.cancel_button);
        itmExit = new WMItem(BackButtonBehaviourActivityDialog.this, 0, getString(R.string.exit_from_application), "", true, WMItemDisplayStyle.TOP);
        itmHome = new WMItem(BackButtonBehaviourActivityDialog.this, 0, getString(R.string.go_to_home), "", true, WMItemDisplayStyle.MIDDLE);
        itmAsk = new WMItem(BackButtonBehaviourActivityDialog.this, 0, getString(R.string.ask_every_time), "", true, WMItemDisplayStyle.BOTTOM);

        itmExit.setOnActionClickListener(this);
        itmHome.setOnActionClickListener(this);
        itmAsk.setOnActionClickListener(this);

        actionsList.addView(itmExit);
        actionsList.addView(itmHome);
        actionsList.addView(itmAsk);

        // The cancel button is the only view given this activity as its click listener, so onClick
        // always means cancel.
        btnCancel.setOnClickListener(this);

        updateStates();
    }

    private void updateStates()
    {
        // Only the presence of the extra is checked, never its value.
        boolean askVisible = !getIntent().hasExtra(EXTRA_NONSETTINGS_SCREEN);

        if (!askVisible)
        {
            itmAsk.setVisibility(View.GONE);
            // Home is then the last visible row.
            itmHome.setStyle(WMItemDisplayStyle.BOTTOM);
        } else
        {
            itmAsk.setVisibility(View.VISIBLE);
            itmHome.setStyle(WMItemDisplayStyle.MIDDLE);
        }

        // The stored logout choice is shown unless the ask row is visible and asking every time is
        // stored; with the extra present, the ask preference is ignored.
        if (!askVisible || !PreferenceTools.isLogoutOnBackButtonPressQuestionEveryTime(this))
        {
            // Exit shows on when the stored logout flag is true and home shows on when it is
            // false, so exactly one of the two is on.
            itmExit.setRightArrowCustomIcon(PreferenceTools.isLogoutOnBackButtonPress(this) ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
            itmHome.setRightArrowCustomIcon(PreferenceTools.isLogoutOnBackButtonPress(this) ? R.drawable.btn_radio_off : R.drawable.btn_radio_on);
            itmAsk.setRightArrowCustomIcon(R.drawable.btn_radio_off);
        } else
        {
            itmExit.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmHome.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmAsk.setRightArrowCustomIcon(R.drawable.btn_radio_on);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Closes without writing any preference.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void actionPerformed(WMItem item, boolean rightArrowTapped)
    {
        // rightArrowTapped is ignored, so tapping the radio icon or the row itself makes the same
        // choice.
        if (item == itmAsk)
        {
            logout = false;
            ask = true;
            itmExit.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmHome.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmAsk.setRightArrowCustomIcon(R.drawable.btn_radio_on);

        } else if (item == itmExit)
        {
            logout = true;
            ask = false;
            itmExit.setRightArrowCustomIcon(R.drawable.btn_radio_on);
            itmHome.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmAsk.setRightArrowCustomIcon(R.drawable.btn_radio_off);

        } else
        {
            logout = false;
            ask = false;
            itmExit.setRightArrowCustomIcon(R.drawable.btn_radio_off);
            itmHome.setRightArrowCustomIcon(R.drawable.btn_radio_on);
            itmAsk.setRightArrowCustomIcon(R.drawable.btn_radio_off);
        }

        // Both preferences are written on every choice; picking home, for example, stores ask
        // false and logout false.
        PreferenceTools.setLogoutOnBackButtonPressQuestionEveryTime(this, ask);
        PreferenceTools.setLogoutOnBackButtonPress(this, logout);
        setResult(RESULT_OK);
        finish();
    }
}
