/*
 * Activity shown as a dialog that lets the user pick the interface language from three rows:
 * system default, Russian and English. The current locale arrives in the EXTRA_LOCALE intent extra
 * and decides which row shows the selected radio icon. Tapping a row returns RESULT_OK with that
 * row's locale in the same extra, and the cancel button returns RESULT_CANCELED.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

public class LanguageSelectionDialog extends WMAbstractActivity implements View.OnClickListener, WMItem.OnItemClickListener {

    public static final String EXTRA_LOCALE = "locale";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lang_selector);
        // Set before any choice so that leaving without picking a row still reports a cancel.
        // actionPerformed overwrites it with RESULT_OK.
        this.setResult(Activity.RESULT_CANCELED);
        initUI();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks the network indicator as up on each resume without checking the real state.
        updateNetworkStatusIndicator(WMNetworkState.UP);
        // Recomputes the radio icons from the intent each time the activity returns to the front.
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

    private LinearLayout actionsList;
    private WMItem itmRus;
    private WMItem itmEng;
    private WMItem itmSys;
    private View btnCancel;

    /**
     * Configures the shared action bar, then builds the three rows and registers this activity as
     * listener for each row and for the cancel button.
     */
    private void initUI() {
        initWMUI();
        setActionBarVisibility(true);
        setSearchButtonVisibility(false);
        setRefreshButtonVisibility(false);
        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);
        setActionbarTitle(getString(R.string.back_button_todo));

        actionsList = (LinearLayout) findViewById(R.id.digiseller_product_buy_list);
        btnCancel = findViewById(R.id.cancel_button);

        String buttonLabel;
        
        buttonLabel = getString(R.string.lang_rus);
        // The display styles match the order in which the rows are added below, not the order in
        // which they are created here.
        itmRus = new WMItem(this, 0, buttonLabel, "", true, WMItemDisplayStyle.MIDDLE);
        
        buttonLabel = getString(R.string.lang_en);
        itmEng = new WMItem(this, 0, buttonLabel, "", true, WMItemDisplayStyle.BOTTOM);

        buttonLabel = getString(R.string.lang_sys);
        itmSys = new WMItem(this, 0, buttonLabel, "", true, WMItemDisplayStyle.TOP);
        
        itmRus.setOnActionClickListener(this);
        itmEng.setOnActionClickListener(this);
        itmSys.setOnActionClickListener(this);

        // Insertion order sets the on-screen order: system first (TOP), Russian (MIDDLE), English
        // (BOTTOM). Reordering these calls means changing the styles too.
        actionsList.addView(itmSys);
        actionsList.addView(itmRus);
        actionsList.addView(itmEng);

        btnCancel.setOnClickListener(this);
        updateStates();
    }
    
    /**
     * An empty locale selects the system row. Otherwise a case-insensitive substring test applies,
     * so "ru_RU" lights the Russian row and "en_US" lights the English one. The extra is appended
     * to an empty string, so without the extra the locale stays empty.
     */
    private void updateStates() {
    	String locale = "";
    	if (this.getIntent().hasExtra(EXTRA_LOCALE)) {
    		locale += getIntent().getStringExtra(EXTRA_LOCALE);
    	}
        itmSys.setRightArrowCustomIcon(TextUtils.isEmpty(locale) ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
        itmRus.setRightArrowCustomIcon(locale.toLowerCase().contains("ru") ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
        itmEng.setRightArrowCustomIcon(locale.toLowerCase().contains("en") ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
    }

	@Override
	public void onClick(final View v) {
		// Only the cancel button is registered with this listener, so any call here means cancel.
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void actionPerformed(final WMItem item, final boolean rightArrowTapped) {
		// Compares by identity with the three rows built in initUI. The empty string returned for
		// the system row is the same value updateStates treats as system default.
		if (item == itmSys) {
			this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_LOCALE, ""));
		} else if (item == itmRus) {
			this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_LOCALE, "ru_RU"));
		} else if (item == itmEng) {
			this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_LOCALE, "en_US"));
		}
		// An item matching none of the rows leaves the earlier RESULT_CANCELED in place before
		// closing.
		finish();
	}

	/**
	 * Request code exposed for callers that start this dialog for a result.
	 */
	public static final int REQUEST_CODE = 336;

}
