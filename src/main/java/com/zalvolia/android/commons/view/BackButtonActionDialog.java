/*
 * Lets the user choose what the back button does (exit the application, go home, or ask every
 * time) and stores that choice through PreferenceTools. The three choices are WMItem rows checked
 * like radio buttons, and updateStates sets their starting checks from the stored preferences.
 * When the launching intent carries EXTRA_NONSETTINGS_SCREEN, the ask row is hidden and a
 * remember-selection checkbox appears instead. A tap on any row saves both preferences, sets
 * RESULT_OK and finishes; closing any other way leaves RESULT_CANCELED.
 */
package com.zalvolia.android.commons.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.PreferenceTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

/**
 * Основной диалог WalletMirror, отображается при нажатии кнопки BACK
 *
 */
public class BackButtonActionDialog extends WMAbstractActivity implements WMItem.OnItemClickListener
{

    /**
     * Only the presence of this extra is checked, never its value.
     */
    public static final String EXTRA_NONSETTINGS_SCREEN = "cfg";
    public static final int REQUEST_CODE = 138;

    private LinearLayout actionsList;
    private CheckBox rememberSelection;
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
        setContentView(R.layout.dialog_back_button_action);

        // Default result, so closing without picking a row reports a cancel.
        setResult(RESULT_CANCELED);
        initUI();
        // Runs updateStates again after initUI has already run it.
        loadIntent();
    }

    public void wmMessageReceived(String s, Intent intent)
    {
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so updateStates reads the new extras; getIntent would
        // otherwise still return the first intent.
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
        setVibrateOnTap(false);

        setActionbarTitle(getString(R.string.back_button_todo));

        rememberSelection = (CheckBox) findViewById(R.id.remember_selection);
        actionsList = (LinearLayout) findViewById(R.id.digiseller_product_buy_list);
        // Rows start styled TOP, MIDDLE and BOTTOM; updateStates restyles the home row when the
        // ask row is hidden.
        itmExit = new WMItem(BackButtonActionDialog.this, 0, getString(R.string.exit_from_application), "", true, WMItemDisplayStyle.TOP);
        itmHome = new WMItem(BackButtonActionDialog.this, 0, getString(R.string.go_to_home), "", true, WMItemDisplayStyle.MIDDLE);
        itmAsk = new WMItem(BackButtonActionDialog.this, 0, getString(R.string.ask_every_time), "", true, WMItemDisplayStyle.BOTTOM);

        itmExit.setOnActionClickListener(this);
        itmHome.setOnActionClickListener(this);
        itmAsk.setOnActionClickListener(this);

        actionsList.addView(itmExit);
        actionsList.addView(itmHome);
        actionsList.addView(itmAsk);

        findViewById(R.id.remember_selection_title).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the label toggles the checkbox too.
                rememberSelection.performClick();
            }
        });

        updateStates();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    private void updateStates()
    {
        boolean askVisible = !getIntent().hasExtra(EXTRA_NONSETTINGS_SCREEN);

        if (!askVisible)
        {
            itmAsk.setVisibility(View.GONE);
            rememberSelection.setVisibility(View.VISIBLE);
            // Home is then the last visible row.
            itmHome.setStyle(WMItemDisplayStyle.BOTTOM);
        } else
        {
            itmAsk.setVisibility(View.VISIBLE);
            rememberSelection.setVisibility(View.GONE);
            itmHome.setStyle(WMItemDisplayStyle.MIDDLE);
        }

        // The stored logout choice is shown unless the ask row is visible and asking every time is
        // stored. For example, with no extra and ask stored as true, only the ask row is checked;
        // with the extra present, the ask preference is ignored and exit or home is checked.
        if (!askVisible || !PreferenceTools.isLogoutOnBackButtonPressQuestionEveryTime(this))
        {
            itmExit.setChecked(PreferenceTools.isLogoutOnBackButtonPress(this));
            itmHome.setChecked(!PreferenceTools.isLogoutOnBackButtonPress(this));
            itmAsk.setChecked(false);
        } else
        {
            itmExit.setChecked(false);
            itmHome.setChecked(false);
            itmAsk.setChecked(true);
        }
    }

    @Override
    public void actionPerformed(WMItem item, boolean rightArrowTapped)
    {
        // rightArrowTapped is not used, so any tap on a row counts as choosing it.
        if (item == itmAsk)
        {
            logout = false;
            ask = true;
            itmExit.setChecked(false);
            itmHome.setChecked(false);
            itmAsk.setChecked(true);

        } else if (item == itmExit)
        {
            logout = true;
            ask = false;
            itmExit.setChecked(true);
            itmHome.setChecked(false);
            itmAsk.setChecked(false);
        } else
        {
            logout = false;
            ask = false;
            itmExit.setChecked(false);
            itmHome.setChecked(true);
            itmAsk.setChecked(false);
        }

        // With the checkbox shown, ask is stored as true unless the box is ticked; tapping exit
        // with the box unticked stores logout true and ask true.
        if (rememberSelection.getVisibility() == View.VISIBLE)
        {
            ask = !rememberSelection.isChecked();
        }

        PreferenceTools.setLogoutOnBackButtonPressQuestionEveryTime(this, ask);
        PreferenceTools.setLogoutOnBackButtonPress(this, logout);
        // Sets OK before finishing so the caller sees that a choice was made.
        setResult(RESULT_OK);
        finish();
    }

}
