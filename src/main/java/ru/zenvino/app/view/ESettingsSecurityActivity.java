/*
 * Lets the user set, change or remove the app PIN and, once a PIN exists, pick a guard timeout and
 * toggle paranoid mode. Tapping a row calls setPin, changePin or deletePin, which store a
 * PINConfigurePhase and open one shared WMPINOverlay. Each authOK callback from the overlay reads
 * the entered PIN and advances phase. It then re-opens the overlay through showDelayed until the
 * last step writes the result through EnumPrefs and finishes. pin0, pin1 and pin2 carry the old,
 * new and confirmation PINs between those callbacks, while updateSettings rebuilds the rows from
 * EnumPrefs after each change.
 */
package ru.zenvino.app.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;
import com.zalvolia.android.commons.widgets.WMPINOverlay;

import ru.zenvino.R;
import ru.zenvino.app.EDeAuthBroadcastReceiver;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.crypt.AccountDeletedException;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;

/**
 * 
 * Settings / security
 */
public class ESettingsSecurityActivity extends WMAbstractActivity implements
		View.OnClickListener, WMItem.OnItemClickListener, WMPINOverlay.PINAuthListener,
		WMPINOverlay.PINDataProvider {

	/**
	 * When this boolean extra is true in the starting intent, onCreate opens the new-PIN flow as
	 * soon as the UI is built; when absent it counts as false.
	 */
	public static final String EXTRA_IMMEDIATE_PIN_SET = "pin.NOW";

	private EQuitBroadcastReceiver quitReceiver;
	private WMItem cfgSecPinch;
	private WMItem cfgSecPinset;
	private WMItem cfgSecPindel;
	private WMItem cfgSecGuard;
	private WMItem cfgParanoid;
	private View sep1;
	private View sep2;
	private View root;
	private WMPINOverlay pin;
	/**
	 * Records which step the next authOK call belongs to; setPin, changePin and deletePin set it,
	 * and authOK advances it. It is null until one of those three runs.
	 */
	private PINConfigurePhase phase;
	/**
	 * Current PIN typed at the start of a change, passed to EnumPrefs.changePIN as the old PIN.
	 */
	private String pin0;
	/**
	 * First entry of the new PIN, kept until the confirmation arrives.
	 */
	private String pin1;
	/**
	 * Confirmation entry, compared with pin1 using equals before anything is saved.
	 */
	private String pin2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EnumUIUtils.forcePortraitModeForNonTablets(this);
		setContentView(R.layout.activity_settings_security);
		// Must run before setPin below, which uses the overlay that initUI creates.
		initUI();

		if (getIntent().getBooleanExtra(EXTRA_IMMEDIATE_PIN_SET, false)) {
			setPin();
		}

		// Kept in a field so onDestroy can unregister the same receiver instance.
		registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this),
				new IntentFilter("ru.zenvino.app.QUIT"));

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
		updateSettings();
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

	/**
	 * Row visibility follows whether a PIN is installed. Set-PIN shows only without one, while
	 * change, remove, paranoid mode, guard and both separators show only with one.
	 */
	private void updateSettings() {
		cfgParanoid.setChecked(EnumPrefs.isParanoidMode(this));

		cfgSecPinset
				.setVisibility(EnumPrefs.isPINInstalled(this) ? View.GONE
						: View.VISIBLE);
		cfgSecPinch.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
				: View.GONE);
		cfgSecPindel
				.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
						: View.GONE);
		cfgParanoid
				.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
						: View.GONE);

		sep1.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
				: View.GONE);
		sep2.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
				: View.GONE);

		// A positive timeout is formatted into guard_on, so 5 gives getString(R.string.guard_on,
		// 5); zero or a negative value shows guard_off.
		int g = EnumPrefs.getGuardTimeout(this);
		if (g > 0) {
			cfgSecGuard.setSubtitle(getString(R.string.guard_on, g));
		} else {
			cfgSecGuard.setSubtitle(R.string.guard_off);
		}
		cfgSecGuard.setVisibility(EnumPrefs.isPINInstalled(this) ? View.VISIBLE
				: View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(quitReceiver);
		super.onDestroy();
	}

	private void initUI() {
		initWMUI();
		setActionBarVisibility(true);
		setActionbarTitle(getString(R.string.enum_security_settings));
		setRefreshButtonVisibility(false);
		setSearchButtonVisibility(false);
		setHomeButtonNavigatesUp(true, true);
		setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

		// One overlay serves every PIN step. This activity is both its data provider and its auth
		// listener, so the overlay calls back into verifyPIN, isPINInstalled and authOK.
		pin = new WMPINOverlay(this, this);
		pin.setPinAuthListener(this);
		pin.setVibrate(EnumPrefs.isVibrateOnTap(this));

		root = findViewById(R.id.lroot);
		cfgSecPinset = (WMItem) findViewById(R.id.cfg_set_pin);
		cfgSecPinch = (WMItem) findViewById(R.id.cfg_change_pin);
		cfgSecPindel = (WMItem) findViewById(R.id.cfg_rm_pin);
		cfgSecGuard = (WMItem) findViewById(R.id.cfg_guard);
		cfgParanoid = (WMItem) findViewById(R.id.cfg_paranodimode);
		sep1 = findViewById(R.id.sep1);
		sep2 = findViewById(R.id.sep2);

		cfgSecPinset.setStyle(WMItemDisplayStyle.SINGLE);
		cfgSecGuard.setStyle(WMItemDisplayStyle.SINGLE);
		cfgSecPinch.setStyle(WMItemDisplayStyle.TOP);
		cfgSecPindel.setStyle(WMItemDisplayStyle.BOTTOM);
		cfgParanoid.setStyle(WMItemDisplayStyle.SINGLE);
		setItem(cfgSecPinset, 0, R.string.set_pin, R.string.set_pin_summary,
				false, false);
		setItem(cfgSecPinch, 0, R.string.ch_pin, R.string.ch_pin_summary,
				false, false);
		setItem(cfgSecPindel, 0, R.string.rm_pin, R.string.rm_pin_summary,
				false, false);
		setItem(cfgSecGuard, 0, R.string.guard_title_selector, 0, true, false);
		setItem(cfgParanoid, 0, R.string.guard_title_paranoid,
				R.string.guard_title_paranoid_info, false, true);
		cfgSecGuard.setRightArrowCustomIcon(R.drawable.ic_menu_more);

		cfgSecPinset.setOnActionClickListener(this);
		cfgSecPinch.setOnActionClickListener(this);
		cfgSecPindel.setOnActionClickListener(this);
		cfgSecGuard.setOnActionClickListener(this);
		cfgParanoid.setOnActionClickListener(this);

		addMenuItem(0, R.string.return_to_dashboard);
		updateSettings();
	}

	/**
	 * A resource id of 0 or less becomes an empty string. cfgSecGuard passes 0 for info, so its
	 * subtitle stays empty until updateSettings fills it.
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
		// Each tap is compared against every row field, and the branch for the matching row runs.
		if (action == cfgSecPinch) {
			changePin();
		}
		if (action == cfgSecPinset) {
			setPin();
		}
		if (action == cfgSecPindel) {
			deletePin();
		}
		if (action == cfgSecGuard) {
			showGuardSelector();
		}
		// Flips paranoid mode, sends a deauth broadcast straight away, then rebuilds the rows to
		// match.
		if (action == cfgParanoid) {
			EnumPrefs.setParanoidMode(this, !EnumPrefs.isParanoidMode(this));
			EDeAuthBroadcastReceiver.broadcastDeauth(this);
			updateSettings();
		}
	}

	/**
	 * The result returns in onActivityResult, which refreshes the guard subtitle only on
	 * RESULT_OK.
	 */
	private void showGuardSelector() {
		startActivityForResult(new Intent(this,
				EGuardSelectionActivity.class), EGuardSelectionActivity.REQUEST_CODE);
	}

	@Override
	public boolean isPINInstalled() {
		return EnumPrefs.isPINInstalled(this);
	}

	@Override
	public boolean verifyPIN(String pin) {
		try {
			return EnumPrefs.verifyPIN(this, pin);
		} catch (AccountDeletedException err) {
			// The guard ran out of attempts and the activation data is gone, as on the main screen.
			EQuitBroadcastReceiver.broadcastQuit(this);
			startActivity(new Intent(this, EActivationActivity.class).putExtra(EActivationActivity.EXTRA_EDELETION, true));
			finish();
			return false;
		}
	}

	/**
	 * New-PIN flow: the overlay opens in non-auth mode and takes two entries, NEW_PIN_TYPE then
	 * NEW_PIN_VERIFY, after which setNewPin compares them.
	 */
	private void setPin() {
		phase = PINConfigurePhase.NEW_PIN_TYPE;
		pin.setAuthMode(false);
		pin.showOverlay();
	}

	/**
	 * Change flow starts in auth mode to take the current PIN; authOK later switches the overlay
	 * to non-auth mode for the new PIN and its confirmation.
	 */
	private void changePin() {
		phase = PINConfigurePhase.CH_PIN_AUTH;
		pin.setAuthMode(true);
		pin.showOverlay();
	}

	/**
	 * Removal needs only the current PIN, taken in auth mode and handled by the DELETE case in
	 * authOK.
	 */
	private void deletePin() {
		phase = PINConfigurePhase.DELETE;
		pin.setAuthMode(true);
		pin.showOverlay();
	}

	@Override
	public void authOK() {
		// Trace for a change: CH_PIN_AUTH stores pin0, CH_PIN_NEW_TYPE stores pin1, and
		// CH_PIN_NEW_VERIFY stores pin2 and calls chPin. Each step in between re-shows the overlay
		// with a new prompt through showDelayed.
		switch (phase) {
		case NEW_PIN_TYPE:
			phase = PINConfigurePhase.NEW_PIN_VERIFY;
			pin1 = pin.getPin();
			showDelayed(getString(R.string.please_confirm_a_new_pin));
			break;
		case NEW_PIN_VERIFY:
			pin2 = pin.getPin();
			setNewPin();
			break;
		case CH_PIN_AUTH:
			phase = PINConfigurePhase.CH_PIN_NEW_TYPE;
			pin0 = pin.getPin();
			// Switching auth mode off here makes the next two entries count as a new PIN rather
			// than a check of the old one.
			pin.setAuthMode(false);
			showDelayed(getString(R.string.please_select_a_new_pin));
			break;
		case CH_PIN_NEW_TYPE:
			pin1 = pin.getPin();
			phase = PINConfigurePhase.CH_PIN_NEW_VERIFY;
			showDelayed(getString(R.string.please_confirm_a_new_pin));
			break;
		case CH_PIN_NEW_VERIFY:
			pin2 = pin.getPin();
			chPin();
			break;
		case DELETE:
			try {
				// Passing null as the new PIN removes it. On success paranoid mode is cleared and
				// EMainActivity's cached PIN is emptied. The activity finishes either way, showing
				// the error message on failure.
				EnumPrefs.changePIN(ESettingsSecurityActivity.this,
						pin.getPin(), null);
				EnumPrefs.setParanoidMode(this, false);
				AppTools.showToast(ESettingsSecurityActivity.this,
						getString(R.string.pin_reset), true);
				EMainActivity.cachedPin = "";
			} catch (Throwable err) {
				AppTools.showToast(ESettingsSecurityActivity.this,
						err.getMessage(), true);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPhoneShaked() {

	}

	/**
	 * Waits 400 ms on a background thread, then re-opens the overlay with the given prompt in
	 * onPostExecute, which runs on the main thread. An interrupt just ends the wait early.
	 */
	private void showDelayed(final String title) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
				}
				return true;
			}

			@Override
			protected void onPostExecute(Object o) {
				pin.showOverlay(title);
			}
		}.execute();
	}

	/**
	 * changePIN runs with the old PIN only when both new entries are equal. Success copies pin1
	 * into EMainActivity.cachedPin, and both success and failure finish the activity. On a
	 * mismatch only a toast appears and phase stays CH_PIN_NEW_VERIFY.
	 */
	private void chPin() {
		if (pin1.equals(pin2)) {
			try {
				EnumPrefs.changePIN(ESettingsSecurityActivity.this, pin0, pin1);
				EMainActivity.cachedPin = pin1;
				AppTools.showToast(ESettingsSecurityActivity.this,
						getString(R.string.pin_changed), true);
			} catch (Throwable err) {
				AppTools.showToast(ESettingsSecurityActivity.this,
						err.getMessage(), true);
			}
			finish();
		} else {
			AppTools.showToast(ESettingsSecurityActivity.this,
					getString(R.string.pins_does_not_match), true);
		}
	}

	/**
	 * Works like chPin but passes no old PIN. A failure toast appends the exception class and
	 * message to bad_passbook. A mismatch shows an error message instead of a toast and leaves
	 * phase at NEW_PIN_VERIFY.
	 */
	private void setNewPin() {
		if (pin1.equals(pin2)) {
			try {
				EnumPrefs.changePIN(ESettingsSecurityActivity.this, null, pin1);
				EMainActivity.cachedPin = pin1;
				AppTools.showToast(ESettingsSecurityActivity.this,
						getString(R.string.pin_set), true);
			} catch (Throwable err) {
				err.printStackTrace();
				AppTools.showToast(
						ESettingsSecurityActivity.this,
						getString(R.string.bad_passbook) + "\n\n"
								+ err.getClass().getCanonicalName() + ": "
								+ err.getMessage(), true);
			}
			finish();
		} else {
			AppTools.showErrorMessage(ESettingsSecurityActivity.this,
					getString(R.string.pins_does_not_match));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EGuardSelectionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			updateSettings();
		}
	}

	@Override
	public void onDropDownMenuSelected(WMDropDownMenuItem item) {
		// The drop-down holds only the return-to-dashboard item. It closes the parent if there is
		// one, starts EMainActivity with NEW_TASK and CLEAR_TASK, then finishes this activity.
		if (getParent() != null) {
			getParent().finish();
		}
		startActivity(new Intent(this, EMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	/**
	 * Steps of the three PIN flows in the order authOK walks them: two steps for a new PIN, three
	 * for a change and a single DELETE step.
	 */
	public enum PINConfigurePhase {NEW_PIN_TYPE, NEW_PIN_VERIFY, CH_PIN_AUTH, CH_PIN_NEW_TYPE, CH_PIN_NEW_VERIFY, DELETE}

}
