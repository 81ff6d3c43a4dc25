/*
 * A four-digit PIN pad laid over an activity's window. The constructor inflates a hidden layout,
 * adds it on top of the window content and gives it its own action bar. showOverlay and
 * hideOverlay switch it on and off with slide animations. Key clicks go through onClick to addPin,
 * removePin or clearPin, which fill or empty the four WMPinNumber slots in order. The fourth digit
 * disables the digit keys and calls verify, whose outcome runs through an AsyncTask that either
 * notifies the auth listener and hides the overlay, or shakes, vibrates and resets.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMActionBarController;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;

public class WMPINOverlay implements View.OnClickListener,
        WMActionBarController.WMActionBarControllerEventListener {
    /**
     * verify calls isPINInstalled first and calls verifyPIN only when it returns true and all four
     * slots are filled, passing the digits joined as a string.
     */
    public interface PINDataProvider {
        boolean isPINInstalled();

        boolean verifyPIN(String pin);
    }

    ;

    /**
     * Called on the UI thread from successAuth's onPostExecute, just before the overlay is hidden.
     */
    public interface PINAuthListener {
        void authOK();
    }

    ;

    /**
     * When set, this replaces the built-in shake, vibrate and reset. The digit keys then stay
     * disabled until clearPin runs or the delete key is pressed, since both re-enable them.
     */
    public interface PINFailListener {
        void authFail();
    }

    ;

    private View overlay;
    private Activity context;
    private WMPinNumber pinField1;
    private WMPinNumber pinField2;
    private WMPinNumber pinField3;
    private WMPinNumber pinField4;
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
    private View numpadClear;
    private PINAuthListener listener;
    private PINFailListener failListener;
    private PINDataProvider dataProvider;
    /**
     * True checks the entry against the data provider. False accepts any complete four-digit entry
     * and also skips the short delay before success.
     */
    private boolean authMode = true;
    /**
     * Read on every key press in onClick, so changing it takes effect at the next click.
     */
    private volatile boolean vibrate = true;
    /**
     * Action bar drawn inside the overlay itself. All its event callbacks below do nothing, so it
     * only shows the icon and title.
     */
    private WMActionBarController abc;

    public WMPINOverlay(Activity screen, PINDataProvider provider) {
        context = screen;
        dataProvider = provider;
        if (provider == null)
            throw new IllegalArgumentException("PIN data provider cannot be null");
        // The view is inflated without a parent and starts hidden. addContentView stacks it above
        // the activity's existing layout instead of replacing it, with width and height taken from
        // the window's own layout params.
        overlay = context.getLayoutInflater().inflate(R.layout.pinpad_overlay, null);
        overlay.setVisibility(View.GONE);
        context.getWindow().addContentView(overlay, new ViewGroup.LayoutParams(context.getWindow().getAttributes()));
        initUI();

        // Home, refresh and search are turned off, so the bar shows only the title set in
        // showOverlay.
        abc = new WMActionBarController(screen, overlay);
        abc.setHomeButtonEnabled(false);
        abc.setRefreshButtonVisibility(false);
        abc.setSearchButtonVisibility(false);
        abc.setActionBarVisibility(true);
        abc.setListener(this);
    }

    public void setPinAuthListener(final PINAuthListener listener) {
        this.listener = listener;
    }

    public void setPinAuthFailListener(final PINFailListener listener) {
        this.failListener = listener;
    }

    /**
     * Binds the four digit slots and the key views from the overlay layout, and routes every key's
     * clicks to onClick.
     */
    private void initUI() {
        pinField1 = (WMPinNumber) overlay.findViewById(R.id.pinpad_pin1);
        pinField2 = (WMPinNumber) overlay.findViewById(R.id.pinpad_pin2);
        pinField3 = (WMPinNumber) overlay.findViewById(R.id.pinpad_pin3);
        pinField4 = (WMPinNumber) overlay.findViewById(R.id.pinpad_pin4);

        numpad0 = overlay.findViewById(R.id.pinpad0);
        numpad1 = overlay.findViewById(R.id.pinpad1);
        numpad2 = overlay.findViewById(R.id.pinpad2);
        numpad3 = overlay.findViewById(R.id.pinpad3);
        numpad4 = overlay.findViewById(R.id.pinpad4);
        numpad5 = overlay.findViewById(R.id.pinpad5);
        numpad6 = overlay.findViewById(R.id.pinpad6);
        numpad7 = overlay.findViewById(R.id.pinpad7);
        numpad8 = overlay.findViewById(R.id.pinpad8);
        numpad9 = overlay.findViewById(R.id.pinpad9);
        numpad0 = overlay.findViewById(R.id.pinpad0);
        numpadDel = overlay.findViewById(R.id.pinpad_del);
        numpadClear = overlay.findViewById(R.id.pinpad_clear);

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
    }

    /**
     * A null title makes showOverlay(String) fall back to the enter_current_pin string.
     */
    public void showOverlay() {
        showOverlay(null);
    }

    /**
     * Shows the host's support action bar again, undoing the hide done in showOverlay.
     */
    public void hideOverlay() {
        if (context instanceof SherlockActivity) {
            SherlockActivity sv = (SherlockActivity) context;
            sv.getSupportActionBar().show();
        }

        overlay.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.roll_out_left);
        overlay.startAnimation(animation);
    }

    public View getView() {
        return overlay;
    }

    public boolean isVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps the clicked key's id to an action. The pinpad_point id also enters 0. The vibration
     * check runs after every click, including delete and clear.
     */
    public void onClick(View button) {
        int id = button.getId();
        if (id == R.id.pinpad0) {
            addPin(0);
        } else if (id == R.id.pinpad1) {
            addPin(1);
        } else if (id == R.id.pinpad2) {
            addPin(2);
        } else if (id == R.id.pinpad3) {
            addPin(3);
        } else if (id == R.id.pinpad4) {
            addPin(4);
        } else if (id == R.id.pinpad5) {
            addPin(5);
        } else if (id == R.id.pinpad6) {
            addPin(6);
        } else if (id == R.id.pinpad7) {
            addPin(7);
        } else if (id == R.id.pinpad8) {
            addPin(8);
        } else if (id == R.id.pinpad9) {
            addPin(9);
        } else if (id == R.id.pinpad_point) {
            addPin(0);
        } else if (id == R.id.pinpad_del) {
            removePin();
        } else if (id == R.id.pinpad_clear) {
            clearPin();
        }
        if (vibrate)
            AppTools.vibrate(context);
    }

    /**
     * Empties all four slots, re-enables the digit keys and puts focus on the first slot. Called
     * by showOverlay and after a built-in failure.
     */
    public void clearPin() {
        enableNumericKeys();
        pinField1.clear();
        pinField2.clear();
        pinField3.clear();
        pinField4.clear();
        pinField1.requestFocus();
    }

    /**
     * Clears the last filled slot by scanning from the fourth back to the first. For example, with
     * 1, 2, 3 entered it clears slot three and focuses it. On an empty entry it only re-enables
     * the keys.
     */
    private void removePin() {
        enableNumericKeys();
        if (!pinField4.isEmpty()) {
            pinField4.clear();
            pinField4.requestFocus();
        } else if (!pinField3.isEmpty()) {
            pinField3.clear();
            pinField3.requestFocus();
        } else if (!pinField2.isEmpty()) {
            pinField2.clear();
            pinField2.requestFocus();
        } else if (!pinField1.isEmpty()) {
            pinField1.clear();
            pinField1.requestFocus();
        }
    }

    /**
     * Reached from addPin when the fourth digit is set. In auth mode, if isPINInstalled returns
     * false nothing happens, and the digit keys stay disabled until delete or clear is pressed.
     */
    private void verify() {
        if (authMode) {
            if (dataProvider.isPINInstalled()
                    && !pinField1.isEmpty()
                    && !pinField2.isEmpty()
                    && !pinField3.isEmpty()
                    && !pinField4.isEmpty()) {
                // getPin joins the slot values, so digits 4, 0, 7, 1 are checked as "4071".
                if (dataProvider.verifyPIN(getPin())) {
                    successAuth();
                } else {
                    // --- PIN FAIL ---
                    if (failListener == null) {
                        failAuth();
                    } else {
                        failListener.authFail();
                    }
                }
            }
        } else {
            if (!pinField1.isEmpty()
                    && !pinField2.isEmpty()
                    && !pinField3.isEmpty()
                    && !pinField4.isEmpty()) {
                successAuth();
            }
        }
    }

    /**
     * onPostExecute runs on the UI thread, notifies the listener and then hides the overlay. In
     * auth mode doInBackground sleeps about 100 ms first, which delays the hide. An interrupt only
     * shortens that wait.
     */
    private void successAuth() {
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                if (listener != null) {
                    listener.authOK();
                }
                hideOverlay();
            }

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (authMode)
                        Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                return true;
            }
        }.execute();
    }

    /**
     * The shake starts on the UI thread in onPreExecute. The 300 ms vibration call runs on a
     * worker thread, and once it returns, onPostExecute clears the entry and re-enables the keys.
     */
    private void failAuth() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                overlay.startAnimation(animation);
            }

            @Override
            protected void onPostExecute(Object o) {
                clearPin();
            }

            @Override
            protected Object doInBackground(Object... params) {
                AppTools.vibrate(context, 300L);
                return true;
            }
        }.execute();
    }

    /**
     * Appends each slot's int value in order. An empty slot adds "-1", so 1, 2, empty, empty gives
     * "12-1-1".
     */
    public String getPin() {
        StringBuffer pin = new StringBuffer();
        pin.append(pinField1.getValue()).append(pinField2.getValue()).append(pinField3.getValue()).append(pinField4.getValue());
        return pin.toString();
    }

    /**
     * Stores the digit in the first empty slot and moves focus to the next one. When all four
     * slots are already full, nothing changes.
     */
    private void addPin(int num) {

        if (pinField1.isEmpty()) {
            pinField1.setValue(num);
            pinField2.requestFocus();
        } else if (pinField2.isEmpty()) {
            pinField2.setValue(num);
            pinField3.requestFocus();
        } else if (pinField3.isEmpty()) {
            pinField3.setValue(num);
            pinField4.requestFocus();
        } else if (pinField4.isEmpty()) {
            pinField4.setValue(num);
            // Only the digit keys are disabled here. Delete and clear stay active, so the entry
            // can still be corrected while or after verify runs.
            disableNumericKeys();
            verify();
        }
    }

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

    /**
     * Hides the host action bar, resets the entry and sets the lock icon with the title. A null or
     * empty title falls back to the enter_current_pin string. The overlay then becomes visible
     * with a roll-in animation.
     */
    public void showOverlay(String title) {
        if (context instanceof SherlockActivity) {
            SherlockActivity sv = (SherlockActivity) context;
            sv.getSupportActionBar().hide();
        }

        clearPin();
        abc.setActionbarTitle(R.drawable.ab_lock, TextUtils.isEmpty(title) ?
                context.getString(R.string.enter_current_pin) : title);
        overlay.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.roll_in_left);
        overlay.startAnimation(animation);
    }

    /**
     * Read when verify and successAuth run, so it can be changed between showings.
     */
    public void setAuthMode(boolean authMode) {
        this.authMode = authMode;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


    ////////////////////////////////////////////////////////////////////////////////////
///////////// ActionBar controller implementation

    @Override
    public void onHomeButtonPressed() {

    }

    @Override
    public boolean onHomeButtonLongPressed() {
        // Returning false leaves long presses on home unconsumed.
        return false;
    }

    @Override
    public void onActionBarBackPressed() {

    }

    @Override
    public void onTitlePressed() {
    }

    @Override
    public void onDropDownMenuSelected(WMDropDownMenuItem item) {
        // non-interactive
    }

    @Override
    public void onPrepareDropDownMenu() {
        // non-interactive
    }

    @Override
    public void onRefreshButtonPressed() {
        // non-interactive
    }

    @Override
    public void onSearchButtonPressed() {
        // non-interactive
    }

    @Override
    public void onSettingsButtonPressed() {
        // non-interactive
    }

    @Override
    public void onUserButton1Clicked() {
        // non-interactive
    }

    @Override
    public void onUserButton2Clicked() {
        // non-interactive
    }

    @Override
    public void onOKButtonClick() {
        // non-interactive
    }

}
