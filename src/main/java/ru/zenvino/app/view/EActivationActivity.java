/*
 * Collects an email address and an activation code and activates the account through
 * `EnumWebService` on a background task. On success it stores the returned seed with `EnumPrefs`
 * and hands over to `EMainActivity`. If the account is already activated, the screen skips itself
 * and opens the main screen at once. A local broadcast carrying an activation code fills the code
 * field and starts activation automatically. Users can also request that the code be sent again,
 * after confirming a question dialog. Back press and the quit broadcast both close the screen.
 */
package ru.zenvino.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.crypt.WMCryptoTool;
import com.zalvolia.android.commons.view.PINSpecs;
import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.view.WMMultiPINActivity;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;

import eu.branebex.labs.android.robotools.settings.RTPrefs;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.services.SmsReceiver;
import ru.zenvino.util.EnumPrefs;
import ru.zenvino.util.EnumUIUtils;
import ru.zenvino.ws.EnumWebService;

public class EActivationActivity extends WMAbstractActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Boolean intent extra; when true, the screen opens with the "PIN removed" warning instead of
     * showing the keyboard on the email field.
     */
    public static final String EXTRA_EDELETION = "enum.extra.edeletion";

    private EQuitBroadcastReceiver quitReceiver;
    private EditText emailAddress;
    private EditText activationCode;
    private View emailHint;
    private View itemRemindActivationKey;

    /**
     * Both receivers are created once and are only registered between `onResume` and `onPause`, so
     * they act only while the screen is in the foreground.
     */
    private ActivationCodeReceiver activationCodeReceiver = new ActivationCodeReceiver();
    private SmsReceiver smsReceiver = new SmsReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An already-activated user never sees this screen. The quit receiver is then never
        // registered, which is why `onDestroy` checks it for null.
        if (EnumPrefs.isActivated(this)) {
            startActivity(new Intent(this, EMainActivity.class));
            finish();
        } else {
            EnumUIUtils.forcePortraitModeForNonTablets(this);
            initUI();
            // Only one dialog is shown at start: the reactivation warning takes precedence, and
            // the deletion warning or email keyboard is skipped when it appears.
            if (!warnOldUsersOnReactivation()) {
                checkAccountDeletionWarningIfNecessary();
            }

            registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter(EQuitBroadcastReceiver.ACTION_QUIT));
        }
    }

    private boolean warnOldUsersOnReactivation() {
        // Both values default to empty, so a missing preference counts the same as an empty one in
        // the check below.
        final String oldAuthData = RTPrefs.getString(this, R.string.enum_pref_seed_old, "");
        final String newSeedData = RTPrefs.getString(this, R.string.enum_pref_seed, "");

        // Warns only when an old seed is stored and no new seed exists yet, i.e. the user must
        // reactivate. The method returns true to tell `onCreate` a dialog is already up.
        if (!TextUtils.isEmpty(oldAuthData) && TextUtils.isEmpty(newSeedData)) {
            hideSoftKeyboardFor(null);
            showActionDialog(WMDialogOverlay.DialogType.WARNING, getString(R.string.old_enum_reactivation_warning));
            return true;
        }

        return false;
    }

    private void checkAccountDeletionWarningIfNecessary() {
        // Reads whatever intent is current. `onNewIntent` replaces it first so a re-delivered
        // screen reacts to the new extra.
        if (getIntent().getBooleanExtra(EXTRA_EDELETION, false)) {
            showActionDialog(WMDialogOverlay.DialogType.WARNING, getString(R.string.pin_removed));
            hideSoftKeyboardFor(null);
        } else {
            showSoftKeyboardFor(emailAddress);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without `setIntent`, `getIntent()` would keep returning the intent that first created
        // the activity, and the deletion check would read the stale extra.
        setIntent(intent);
        checkAccountDeletionWarningIfNecessary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);

        // These registrations must stay paired with the unregistrations in `onPause`.
        // Unregistering a receiver that is not registered makes Android throw
        // `IllegalArgumentException`.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        registerReceiver(activationCodeReceiver, new IntentFilter("enum.activation.code"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(activationCodeReceiver);
        unregisterReceiver(smsReceiver);
        super.onPause();
    }

    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activation);
        initWMUI();

        setActionBarVisibility(true);
        setActionbarTitle(R.drawable.ab_enum_logo, getString(R.string.activity_activation_title));

        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        showOKButton(true);
        setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));

        emailHint = findViewById(R.id.email_caption);
        emailAddress = (EditText) findViewById(R.id.email);
        activationCode = (EditText) findViewById(R.id.activation_code);
        itemRemindActivationKey = findViewById(R.id.item_forgotkey);
        itemRemindActivationKey.setOnClickListener(this);

        emailAddress.setOnEditorActionListener(this);
        activationCode.setOnEditorActionListener(this);
        emailHint.setOnClickListener(this);

        emailAddress.requestFocus();
    }

    @Override
    public void onOKButtonClick() {
        performActivation();
    }

    /**
     * Checks the email first and then the code, focusing the first empty field, so only one error
     * is shown at a time. The network call runs only when both are filled.
     */
    private void performActivation() {
        if (TextUtils.isEmpty(emailAddress.getText())) {
            AppTools.showErrorMessage(this, getString(R.string.missing_email_address));
            emailAddress.requestFocus();
        } else if (TextUtils.isEmpty(activationCode.getText())) {
            AppTools.showErrorMessage(this, getString(R.string.missing_activation_code));
            activationCode.requestFocus();
        } else {
            // The background step never throws. It returns either the web service result or the
            // caught `Throwable`, and `onPostExecute` tells the two apart with `instanceof`.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... objects) {
                    Object result = null;

                    try {
                        EnumWebService ws = new EnumWebService();
                        result = ws.activateAccount(emailAddress.getText().toString(), activationCode.getText().toString());

                    } catch (Throwable e) {
                        result = e;
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background work starts, so the busy message
                    // is visible for the whole request.
                    showBusyMessage(getString(R.string.performing_activation));
                }

                @Override
                protected void onPostExecute(Object result) {
                    hideBusyMessage();
                    if (result instanceof Throwable) {
                        AppTools.showErrorMessage(EActivationActivity.this, ((Throwable) result).getMessage());
                    } else {
                        try {
                            // A successful activation is expected to return a `Long[]` seed. Any
                            // other type fails the cast and lands in the catch block below like a
                            // storage error.
                            Long[] seed = (Long[]) result;
                            // The email and code are read again from the fields at this point, and
                            // saved together with the seed.
                            EnumPrefs.setActivationData(EActivationActivity.this, emailAddress.getText().toString(), activationCode.getText().toString(), seed, null);

                            // The main screen is started only after the data is saved, and this
                            // screen is finished so Back cannot return to it.
                            startActivity(new Intent(EActivationActivity.this, EMainActivity.class));
                            finish();
                        } catch (Throwable err) {
                            // Clears any partially written activation data so that
                            // `EnumPrefs.isActivated` does not report an activation that failed
                            // halfway.
                            EnumPrefs.removeActivationData(EActivationActivity.this);
                            AppTools.showErrorMessage(EActivationActivity.this, err.getMessage());
                        }

                    }
                }
            }.execute();
        }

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
    public void onBackPressed() {
        // The quit broadcast finishes every registered screen, this one included, and clears the
        // cached PIN. `goHome` then sends the user to the home screen.
        EQuitBroadcastReceiver.broadcastQuit(this);
        AppTools.goHome(this);
    }

    @Override
    public void onPhoneShaked() {
        // A shake clears both input fields. Any error while clearing is ignored, so a shake can
        // never interrupt the screen.
        try {
            emailAddress.getText().clear();
            activationCode.getText().clear();
        } catch (Throwable err) {

        }
    }

    private void remindActivationKey() {
        // Checked again here even though the dialog path already checked it, because the field can
        // be edited while the question dialog is open.
        if (TextUtils.isEmpty(emailAddress.getText())) {
            AppTools.showToast(this, getString(R.string.email_required_for_code_remind), false);
        } else {

            new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    // Shows the busy message before the request starts, matching the activation
                    // flow.
                    showBusyMessage(R.string.requesting_activation_code);
                }

                @Override
                protected void onPostExecute(Object result) {
                    hideBusyMessage();
                    if (result instanceof Throwable) {
                        AppTools.showErrorMessage(EActivationActivity.this, ((Throwable) result).getMessage());
                    } else {
                        // On success the user is told to expect a code, and focus moves to the
                        // code field with the keyboard shown so the code can be typed straight
                        // away.
                        AppTools.showToast(EActivationActivity.this, getString(R.string.expect_activation_code), true);
                        activationCode.requestFocus();
                        showSoftKeyboardFor(activationCode);
                    }
                }

                @Override
                protected Object doInBackground(Object... objects) {
                    Object result = null;
                    try {
                        EnumWebService ws = new EnumWebService();
                        // The service reports failure as a non-zero int. The code is turned into
                        // an exception carrying its Russian description, so `onPostExecute` shows
                        // it like any other error. Success returns `Boolean` true.
                        int err = ws.sendActivationCode(emailAddress.getText().toString());
                        if (err != 0) {
                            throw new RuntimeException(ws.getErrDesc(err, "ru"));
                        }

                        result = true;
                    } catch (Throwable e) {
                        result = e;
                        e.printStackTrace();
                    }

                    return result;
                }
            }.execute();

        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The IME action on the email field moves focus to the code field. On the code field it
        // hides the keyboard and submits. Returning true consumes the action so the default editor
        // behaviour does not run.
        if (textView == emailAddress) {
            activationCode.requestFocus();
            return true;
        } else if (textView == activationCode) {
            hideSoftKeyboardFor(null);
            performActivation();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the email hint and the reminder item have this screen as click listener, so every
        // click other than the hint means the reminder item.
        if (view == emailHint) {
            AppTools.openInternetAddress(this, getString(R.string.enum_create_account_url));
        } else {
            askForRemindingOfActivationKey();
        }
    }

    private void askForRemindingOfActivationKey() {
        if (TextUtils.isEmpty(emailAddress.getText())) {
            AppTools.showToast(this, getString(R.string.email_required_for_code_remind), false);
        } else {
            hideSoftKeyboardFor(null);
            // The answer arrives through `actionYes`, which starts the reminder request. Hiding
            // the keyboard first keeps the dialog unobstructed.
            showActionDialog(WMDialogOverlay.DialogType.QUESTION, getString(R.string.do_you_want_to_remind_ac));
        }
    }

    @Override
    public void actionYes() {
        remindActivationKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return from `WMMultiPINActivity`; other results and
        // cancellations are ignored.
        if (requestCode == WMMultiPINActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            String oldPassword = getSharedPreferences("EnumAppPreferences", Context.MODE_PRIVATE).getString("userPassword", null);
            getSharedPreferences("EnumAppPreferences", Context.MODE_PRIVATE).getBoolean("isPasswordSet", false);
            // Takes the first PIN entered in the returned PIN specs.
            String pin = ((PINSpecs) data.getSerializableExtra("fpad.pinspecs")).get(0).getPin();
            // The PIN is hashed with MD5 and compared case-insensitively with the stored
            // `userPassword`. A missing stored value always ends in the invalid-PIN toast.
            String pass = WMCryptoTool.md5("" + pin);
            if (oldPassword != null && oldPassword.equalsIgnoreCase(pass)) {
                // The PIN is saved through `EnumPrefs.changePIN` only when it matches and has
                // exactly four characters. A failure while saving is only printed to the log.
                if (pin != null && pin.length() == 4) {
                    try {
                        EnumPrefs.changePIN(this, "", pin);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            } else {
                AppTools.showToast(this, getString(R.string.invalid_pin), false);
            }
        }
    }

    /**
     * Reacts to the local `enum.activation.code` broadcast. It reads the code from the extra of
     * the same name, fills the field and submits immediately. The null check guards against a
     * broadcast arriving before `initUI` has created the field.
     */
    public class ActivationCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activationCode != null) {
                activationCode.requestFocus();
                activationCode.setText(intent.getStringExtra("enum.activation.code"));
                performActivation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null only when `onCreate` took the already-activated branch and never registered the
        // receiver.
        if (quitReceiver != null) unregisterReceiver(quitReceiver);
        super.onDestroy();
    }
}
