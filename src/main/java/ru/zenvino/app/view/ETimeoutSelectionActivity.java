/*
 * Lets the user pick the autoclose timeout from four fixed rows, 0, 5, 10 or 15, with the stored
 * value marked by a check icon. A tap saves the value through EnumPrefs, returns it in EXTRA_TO
 * with RESULT_OK and finishes. Leaving any other way returns the RESULT_CANCELED set in onCreate.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

public class ETimeoutSelectionActivity extends WMAbstractActivity implements
		WMItem.OnItemClickListener {

	private EQuitBroadcastReceiver quitReceiver;
	private WMItem toNone;
	private WMItem to5;
	private WMItem to10;
	private WMItem to15;

	public static final String EXTRA_TO = "selected.TO";

	/**
	 * A caller passes this to startActivityForResult and matches it in onActivityResult to tell
	 * this screen's result apart.
	 */
	public static final int REQUEST_CODE = 13030;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EnumUIUtils.forcePortraitModeForNonTablets(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timeout_selection);
		// Set first so that closing the screen without tapping a row reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		initUI();
		loadIntent();

		registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this),
				new IntentFilter("ru.zenvino.app.QUIT"));

	}

	/**
	 * Reads the stored timeout from EnumPrefs and checks the matching row; a stored value outside
	 * 0, 5, 10 and 15 leaves every row unchecked.
	 */
	private void loadIntent() {
		int to = EnumPrefs.getAutocloseTimeout(this);
		toNone.setRightArrowCustomIcon(to == 0 ? R.drawable.ic_check
				: R.drawable.ic_uncheck);
		to5.setRightArrowCustomIcon(to == 5 ? R.drawable.ic_check
				: R.drawable.ic_uncheck);
		to10.setRightArrowCustomIcon(to == 10 ? R.drawable.ic_check
				: R.drawable.ic_uncheck);
		to15.setRightArrowCustomIcon(to == 15 ? R.drawable.ic_check
				: R.drawable.ic_uncheck);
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
	public void onPhoneShaked() {

	}

	private void initUI() {
		initWMUI();
		setActionBarVisibility(true);
		setActionbarTitle(getString(R.string.enum_settings_autoclose));
		setRefreshButtonVisibility(false);
		setSearchButtonVisibility(false);
		setHomeButtonNavigatesUp(true, true);
		setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

		toNone = (WMItem) findViewById(R.id.to_none);
		to5 = (WMItem) findViewById(R.id.to_5);
		to10 = (WMItem) findViewById(R.id.to_10);
		to15 = (WMItem) findViewById(R.id.to_15);

		toNone.setStyle(WMItemDisplayStyle.TOP);
		toNone.setTitle(R.string.to_none);
		toNone.setRightArrowVisibility(true);
		to5.setStyle(WMItemDisplayStyle.MIDDLE);
		to5.setTitle(R.string.to_5);
		to5.setRightArrowVisibility(true);
		to10.setStyle(WMItemDisplayStyle.MIDDLE);
		to10.setTitle(R.string.to_10);
		to10.setRightArrowVisibility(true);
		to15.setStyle(WMItemDisplayStyle.BOTTOM);
		to15.setTitle(R.string.to_15);
		to15.setRightArrowVisibility(true);

		toNone.setOnActionClickListener(this);
		to5.setOnActionClickListener(this);
		to10.setOnActionClickListener(this);
		to15.setOnActionClickListener(this);
	}

	/**
	 * Finishes without setting a result, so the caller receives the RESULT_CANCELED set in
	 * onCreate.
	 */
	public void onClick(View view) {
		finish();
	}

	@Override
	public void actionPerformed(WMItem action, boolean rightArrowTapped) {
		// Starts at 0, so a row matching none of the four fields saves the no-timeout value.
		// Tapping to10, for example, sets 10, stores it and returns it in EXTRA_TO.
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
		if (action == to15) {
			to = 15;
		}
		EnumPrefs.setAutocloseTimeout(this, to);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_TO, to));
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(quitReceiver);
		super.onDestroy();
	}
}
