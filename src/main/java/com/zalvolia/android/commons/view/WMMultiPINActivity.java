/*
 * Collects one or more numeric entries in turn on an on-screen keypad and returns them as a
 * PINSpecs in EXTRA_PINSPECS. The specs come from the intent, or default to a single entry. Each
 * key press edits the EditText, and exportPinFromUI copies the text into the current entry.
 * Floating entries take decimal amounts; others are digit strings with a length range. An entry
 * completes either automatically from addPin when it is autocommit and ready, or through the
 * OK/user button with a looser check. nextEntry advances with an animation and blocks the keypad
 * until it ends. Finishing on the last entry sets RESULT_OK only if that entry is ready.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMMultiPINActivity extends WMAbstractActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 0x103;
    public static final String EXTRA_PINSPECS = "fpad.pinspecs";
    public static final String EXTRA_VIBRATE = "fpad.vibrate";


    private LinearLayout pinsetsBullets;

    private View numpad0;
    private View numpad1;
    private View numpad2;
    private View numpad3;
    private View numpad4;
    private View numpad5;
    private View numpad6;
    private View numpad7;
    private View numpad8;
    private View numpad9;
    private View numpadDel;
    private View numpadPoint;
    private View numpadClear;
    private TextView pinTitle;
    private TextView pinHint;
    private EditText pin;
    private View pinRoot;
    private View bulletsRoot;

    private PINSpecEntry currentPinEntry;
    private boolean vibrate = true;
    private PINSpecs pinSpecs = new PINSpecs();
    /**
     * False from the start of nextEntry until the roll-in animation ends. onClick ignores every
     * key while it is false.
     */
    private volatile boolean pinpadEnabled = true;
    private Pattern completeAmountPattern;

    public WMMultiPINActivity() {

        // find() searches anywhere in the text, so "12.50" and "12.505" count as complete while
        // "12.5" and "12." do not.
        completeAmountPattern = Pattern.compile("\\d+\\.\\d\\d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        forcePortraitModeForNonTablets();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pinpad_activity);

        // The caller's specs arrive as a Serializable extra. Entries are filled in on this object,
        // and the same object is returned under the same key. An empty entry list is rejected
        // here.
        if (getIntent().hasExtra(EXTRA_PINSPECS)) {
            pinSpecs = (PINSpecs) getIntent().getSerializableExtra(EXTRA_PINSPECS);
            if (pinSpecs.getEntries().size() == 0) {
                throw new IllegalArgumentException("Pin specs structure must contain at least one pin specification !");
            }
        } else {
            // Without the extra, one default entry is added, so the get(0) below always finds an
            // entry.
            pinSpecs.getEntries().add(new PINSpecEntry("Enter PIN", "Enter PIN", "", true, 5, 5, false));
        }

        currentPinEntry = pinSpecs.getEntries().get(0);


        if (getIntent().hasExtra(EXTRA_VIBRATE)) {
            vibrate = getIntent().getBooleanExtra(EXTRA_VIBRATE, true);
        }

        // Stays in force unless a finish on a ready last entry replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        initUI();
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

        if (vibrate) {
            AppTools.vibrate(this);
        }

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onHomeButtonLongPressed() {
        return false;
    }

    @Override
    public void onOKButtonClick() {
        onUserButton1Clicked();
    }

    @Override
    public void onUserButton1Clicked() {

        if (vibrate) {
            AppTools.vibrate(this);
        }

        // On the last entry the screen finishes whether or not the entry is ready. When it is not
        // ready, there is an extra vibration and the cancelled result stands. On an earlier entry,
        // nothing happens until the entry is ready.
        if (pinSpecs.isLastOne(currentPinEntry)) {

            if (isManualEntryReady(currentPinEntry)) {
                Intent resIntent = new Intent();
                resIntent.putExtra(EXTRA_PINSPECS, pinSpecs);
                setResult(Activity.RESULT_OK, resIntent);
            } else {
                AppTools.vibrate(this);
            }

            finish();

        } else {

            if (isManualEntryReady(currentPinEntry)) {
                nextEntry();
            }
        }
    }

    /**
     * Same flow as the manual button, but uses the stricter isEntryReady. For floating entries,
     * this means the visible text must already show two decimals.
     */
    private void processAutocomplete() {

        if (pinSpecs.isLastOne(currentPinEntry)) {

            if (isEntryReady(currentPinEntry)) {
                Intent resIntent = new Intent();
                resIntent.putExtra(EXTRA_PINSPECS, pinSpecs);
                setResult(Activity.RESULT_OK, resIntent);
            } else {
                AppTools.vibrate(this);
            }

            finish();

        } else {
            if (isEntryReady(currentPinEntry)) {
                nextEntry();
            }
        }
    }

    private void nextEntry() {
        // currentPinEntry moves at once, but the EditText keeps the previous entry's text until
        // the roll-out ends. Disabling the keypad first keeps a key press from exporting that old
        // text into the new entry.
        currentPinEntry = pinSpecs.nextEntry(currentPinEntry);
        pinpadEnabled = false;
        Animation rollOut = AnimationUtils.loadAnimation(WMMultiPINActivity.this, R.anim.roll_out_left);
        rollOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                importPinToUI();

                Animation rollIn = AnimationUtils.loadAnimation(WMMultiPINActivity.this, R.anim.roll_in_left);
                rollIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pinpadEnabled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                pinRoot.startAnimation(rollIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        pinRoot.startAnimation(rollOut);
    }

    private boolean isEntryReady(PINSpecEntry entry) {

        boolean ready = false;
        // The floating check reads the visible text, not the padded stored pin. The padded value
        // would always have two decimals.
        if (entry.isFloating()) {
            Matcher m = completeAmountPattern.matcher(pin.getText());
            ready = m.find();
        } else {
            // The stored pin must lie within min and max length. For example, with both at 5,
            // "1234" is not ready and "12345" is.
            ready = !TextUtils.isEmpty(entry.getPin()) && entry.getPin().length() >= entry.getMinLength() && entry.getPin().length() <= entry.getMaxLength();
        }

        return ready;
    }

    private boolean isManualEntryReady(PINSpecEntry entry) {

        boolean ready = true;
        if (entry.isFloating()) {
            try {
                // The stored pin has already been padded by exportPinFromUI, so typing "12."
                // stores "12.00", which parses. An empty stored pin fails to parse, and the entry
                // is not ready.
                Double.parseDouble(entry.getPin());
            } catch (Throwable t) {
                ready = false;
            }
        } else {
            ready = !(TextUtils.isEmpty(entry.getPin()) || entry.getPin().length() < entry.getMinLength() || entry.getPin().length() > entry.getMaxLength());
        }

        return ready;
    }

    @Override
    public void onPhoneShaked() {
    }

    private void initUI() {

        initWMUI();

        setActionbarTitle("");
        setActionBarVisibility(true);
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);
        setVibrateOnTap(vibrate);

        pin = (EditText) findViewById(R.id.pinpad_pin);
        pinsetsBullets = (LinearLayout) findViewById(R.id.pinsets_bullets);

        pinTitle = (TextView) findViewById(R.id.pin_title);
        pinHint = (TextView) findViewById(R.id.pin_hint);

        numpad0 = findViewById(R.id.pinpad0);
        numpad1 = findViewById(R.id.pinpad1);
        numpad2 = findViewById(R.id.pinpad2);
        numpad3 = findViewById(R.id.pinpad3);
        numpad4 = findViewById(R.id.pinpad4);
        numpad5 = findViewById(R.id.pinpad5);
        numpad6 = findViewById(R.id.pinpad6);
        numpad7 = findViewById(R.id.pinpad7);
        numpad8 = findViewById(R.id.pinpad8);
        numpad9 = findViewById(R.id.pinpad9);

        numpad0 = findViewById(R.id.pinpad0);

        pinRoot = findViewById(R.id.pin_root);
        bulletsRoot = findViewById(R.id.pinsets_bullets_root);

        numpadDel = findViewById(R.id.pinpad_del);
        numpadPoint = findViewById(R.id.pinpad_point);
        numpadClear = findViewById(R.id.pinpad_clear);

        numpad0.setOnClickListener(this);
        numpad1.setOnClickListener(this);
        numpad2.setOnClickListener(this);
        numpad3.setOnClickListener(this);
        numpad4.setOnClickListener(this);
        numpad5.setOnClickListener(this);
        numpad6.setOnClickListener(this);
        numpad7.setOnClickListener(this);
        numpad8.setOnClickListener(this);
        numpad9.setOnClickListener(this);
        numpad0.setOnClickListener(this);
        numpadDel.setOnClickListener(this);
        numpadClear.setOnClickListener(this);
        numpadPoint.setOnClickListener(this);

        pinTitle.setVisibility(View.VISIBLE);
        pinHint.setVisibility(View.VISIBLE);

        pin.requestFocus();

        // Bullets must exist before importPinToUI, which colours them by position.
        loadPinsetsBullets();
        hideSoftKeyboardFor(null);
        importPinToUI();

        pin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void loadPinsetsBullets() {

        // Each bullet carries its entry as a tag, so importPinToUI can find the entry's position
        // in the list.
        for (PINSpecEntry entry : pinSpecs.getEntries()) {
            ImageView bullet = new ImageView(this);
            bullet.setImageResource(R.drawable.dash_bullet_on);
            bullet.setTag(entry);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, (int) getResources().getDimension(R.dimen.bullet_margin), 0);
            bullet.setLayoutParams(lp);
            pinsetsBullets.addView(bullet);
        }

        // The bullet row appears only when there are two or more entries.
        bulletsRoot.setVisibility(pinSpecs.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public synchronized void onClick(View view) {

        // While disabled, taps neither change the text nor vibrate.
        if (pinpadEnabled) {

            int id = view.getId();
            if (id == R.id.pinpad0) {
                addPin("0");
            } else if (id == R.id.pinpad1) {
                addPin("1");
            } else if (id == R.id.pinpad2) {
                addPin("2");
            } else if (id == R.id.pinpad3) {
                addPin("3");
            } else if (id == R.id.pinpad4) {
                addPin("4");
            } else if (id == R.id.pinpad5) {
                addPin("5");
            } else if (id == R.id.pinpad6) {
                addPin("6");
            } else if (id == R.id.pinpad7) {
                addPin("7");
            } else if (id == R.id.pinpad8) {
                addPin("8");
            } else if (id == R.id.pinpad9) {
                addPin("9");
            } else if (id == R.id.pinpad_point) {
                addPin(".");
            } else if (id == R.id.pinpad_del) {
                removePin();
            } else if (id == R.id.pinpad_clear) {
                clearPin();
            }

            // Vibrates after any click handled while enabled, including one whose key added
            // nothing.
            if (vibrate) {
                AppTools.vibrate(this);
            }
        }
    }

    public void clearPin() {
        pin.setText("");
        // Exporting keeps the stored pin in step with the now empty field.
        exportPinFromUI();
        enableNumericKeys();
    }

    private void removePin() {

        enableNumericKeys();

        // On an empty field, delete leaves the text as it is, but the pin is still exported.
        if (pin.getText().length() > 0) {
            pin.setText(pin.getText().toString().substring(0, pin.getText().length() - 1));
        }
        exportPinFromUI();
    }

    /**
     * Only the stored pin of a floating entry is padded to two decimals; the visible text is left
     * unchanged. For example, "12" becomes "12.00", "12.5" becomes "12.50", and "12." becomes
     * "12.00". Other forms, and an empty field, are stored as typed.
     */
    protected void exportPinFromUI() {

        String pincode = pin.getText().toString();
        if (currentPinEntry.isFloating() && pincode.length() > 0) {
            if (!pincode.contains(".")) {
                currentPinEntry.setPin(pincode + ".00");
                return;
            } else if (pincode.substring(pincode.lastIndexOf(".")).length() == 2) {
                currentPinEntry.setPin(pincode + "0");
                return;
            } else if (pincode.substring(pincode.lastIndexOf(".")).length() == 1) {
                currentPinEntry.setPin(pincode + "00");
                return;
            }
        }

        currentPinEntry.setPin(pincode);
    }

    protected void importPinToUI() {

        for (int index = 0; index < pinsetsBullets.getChildCount(); index++) {
            ImageView bullet = (ImageView) pinsetsBullets.getChildAt(index);
            PINSpecEntry bulletEntry = (PINSpecEntry) bullet.getTag();
            // Entries up to and including the current one get dash_bullet_t, and later ones
            // dash_bullet_on. For example, with three entries and the second current, the first
            // two are t and the third is on.
            bullet.setImageResource(pinSpecs.getEntries().indexOf(bulletEntry) <= pinSpecs.getEntries().indexOf(currentPinEntry) ? R.drawable.dash_bullet_t : R.drawable.dash_bullet_on);
        }

        pin.setText(currentPinEntry.getPin());
        pin.setTransformationMethod(currentPinEntry.isSecret() ? new PasswordTransformationMethod() : null);
        pinTitle.setText(currentPinEntry.getTitle());
        pinHint.setText(currentPinEntry.getHint());
        setActionbarTitle(currentPinEntry.getMasterTitle());
        numpadClear.setVisibility(currentPinEntry.isFloating() ? View.GONE : View.VISIBLE);
        numpadPoint.setVisibility(currentPinEntry.isFloating() ? View.VISIBLE : View.GONE);
        // Floating entries get a 255-character filter. Others are capped at their max length.
        pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(currentPinEntry.isFloating() ? 255 : currentPinEntry.getMaxLength())});

        // The OK button appears for floating entries and for entries that don't autocommit.
        // Autocommit digit entries complete from addPin alone.
        showOKButton(currentPinEntry.isFloating() || !currentPinEntry.isAutocommit() ? true : false);
    }

    private void addPin(String num) {

        // A second decimal point is refused with a vibration.
        if (".".equals(num) && currentPinEntry.isFloating() && pin.getText().toString().contains(".")) {
            AppTools.vibrate(this, 340);
            return;
        }

        // A max length of 0 or less means no cap here. For floating entries this cap applies on
        // top of the 255-character filter.
        if (currentPinEntry.getMaxLength() > 0 && pin.getText().length() >= currentPinEntry.getMaxLength()) {
            AppTools.vibrate(this, 340);
            return;
        }

        // The text is exported before the autocommit check, because the non-floating readiness
        // test reads the stored pin.
        pin.setText(pin.getText() + num);
        exportPinFromUI();

        if (currentPinEntry.isAutocommit()) {
            // For example, with min and max at 5, the fifth digit makes the entry ready. On the
            // last entry that finishes with RESULT_OK; otherwise it moves to the next entry.
            if (isEntryReady(currentPinEntry)) {
                processAutocomplete();
            }
        }
    }

    @SuppressWarnings("unused")
    private void disableNumericKeys() {

        numpad0.setEnabled(false);
        numpad1.setEnabled(false);
        numpad2.setEnabled(false);
        numpad3.setEnabled(false);
        numpad4.setEnabled(false);
        numpad5.setEnabled(false);
        numpad6.setEnabled(false);
        numpad7.setEnabled(false);
        numpad8.setEnabled(false);
        numpad9.setEnabled(false);
    }

    private void enableNumericKeys() {

        // Only the digit keys are re-enabled. The delete, clear and point keys are left as they
        // are.
        numpad0.setEnabled(true);
        numpad1.setEnabled(true);
        numpad2.setEnabled(true);
        numpad3.setEnabled(true);
        numpad4.setEnabled(true);
        numpad5.setEnabled(true);
        numpad6.setEnabled(true);
        numpad7.setEnabled(true);
        numpad8.setEnabled(true);
        numpad9.setEnabled(true);
    }

    public void setVibrate(boolean vibrate) {
        // Changes only key and button vibration. The tap setting passed to setVibrateOnTap in
        // initUI is not updated.
        this.vibrate = vibrate;
    }

    private void forcePortraitModeForNonTablets() {
        // Every screen size other than XLARGE is locked to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) // to enable our landscape modes on tablets only
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
