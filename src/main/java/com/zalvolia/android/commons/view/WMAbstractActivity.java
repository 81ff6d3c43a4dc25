/*
 * Base activity that connects an action bar controller, dialog and progress overlays, an
 * acceleration listener and shared-preference changes to subclasses through abstract and empty
 * callback methods. Most action-bar methods use ab without a null check, so setContentView (or
 * applyContentView) must run before them. The busy overlay shares a partial wake lock and the
 * keep-screen-on flag: showBusyMessage acquires them once, and hideBusyMessage, onPause and
 * onDestroy release them. Preference changes trigger applySettings on the UI thread while the
 * static flag allows it. onCreate registers the preference listener and onDestroy unregisters it,
 * then detaches drawable callbacks from the view tree.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMAccelerationUtils;
import com.zalvolia.android.commons.WMActionBarController;
import com.zalvolia.android.commons.WMAsyncTask;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.widgets.WMDialog;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;
import com.zalvolia.android.commons.widgets.WMDropDownMenuMode;
import com.zalvolia.android.commons.widgets.WMDropDownMenuOverlay;
import com.zalvolia.android.commons.widgets.WMMenu;
import com.zalvolia.android.commons.widgets.WMMenuItem;
import com.zalvolia.android.commons.widgets.WMPINOverlay;
import com.zalvolia.android.commons.widgets.WMProgressOverlay;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WMAbstractActivity extends SherlockFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, WMDialog.OnDialogResultListener, WMPINOverlay.PINAuthListener, WMDropDownMenuDialog.WMDropDownMenuDialogResultListener, WMDropDownMenuOverlay.OnMenuItemSelectionListener, WMAccelerationUtils.AccelerationEventsListener, WMActionBarController.WMActionBarControllerEventListener {
    /**
     * Tag passed to the partial wake lock that showBusyMessage acquires.
     */
    private static final String LOCK_NAME = "MYWM_BUSYOP";
    /**
     * Static, so one setting covers every instance; while false, preference changes do not call
     * applySettings.
     */
    private static boolean enableApplySettingsEvent = true;
    protected volatile boolean firstResume = true;
    protected WMActionBarController ab;
    protected WMProgressOverlay progressOverlay;
    protected WMDialogOverlay actionDialog;
    private WMAccelerationUtils accelerator;
    /**
     * Read by updateUIStates inside a posted Runnable, so the refresh animation follows the value
     * current when the Runnable runs.
     */
    private boolean refreshInProgress;
    private static AtomicInteger screenInstances = new AtomicInteger(0);

    public static boolean isEnableApplySettingsEvent() {
        return enableApplySettingsEvent;
    }

    public static void setEnableApplySettingsEvent(boolean enable) {
        enableApplySettingsEvent = enable;
    }

    /**
     * Incremented only when the delayed overlay is actually shown, and reset to zero by
     * hideBusyMessage however many shows came before.
     */
    private volatile AtomicInteger numberOfBusyScreens = new AtomicInteger(0);
    /**
     * Set by hideBusyMessage so that a show still waiting in its 60 ms delay is dropped instead of
     * appearing after the hide.
     */
    private volatile boolean busyMessageCancelFlag = false;
    /**
     * Keys are menu resource ids already converted, so repeated calls for the same menu do not add
     * duplicate drop-down entries.
     */
    private Map<Integer, Boolean> convertedAndroidMenus = new HashMap<Integer, Boolean>();
    /**
     * Non-null only while the lock is held; null tells showBusyMessage to acquire and the release
     * paths to skip.
     */
    private PowerManager.WakeLock wakelock = null;

    /**
     * Initializes activity instance
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that onResume can enable it; it is disabled again in onStop.
        accelerator = new WMAccelerationUtils(this, this);
        // Paired with the unregister call in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Creates each overlay once and leaves it alone on later calls, so every path that needs an
     * overlay can call this first.
     */
    protected void installOverlays() {
        if (actionDialog == null)
            actionDialog = new WMDialogOverlay(this);
        if (progressOverlay == null)
            progressOverlay = new WMProgressOverlay(this);
    }

    /**
     * Shows pre-defined action dialog
     *
     * @param dialogType dialog type
     * @param text       dialog text
     */

    public void showActionDialog(WMDialogOverlay.DialogType dialogType, String text) {
        installOverlays();
        // Bubble types go to the in-window overlay and other types to a WMDialog. Failures building
        // the WMDialog are swallowed.
        if (dialogType == WMDialogOverlay.DialogType.INFO_BUBBLE || dialogType == WMDialogOverlay.DialogType.ERROR_BUBBLE || dialogType == WMDialogOverlay.DialogType.ERROR_BUBBLE_1 ||
                dialogType == WMDialogOverlay.DialogType.WARNING_BUBBLE_1 || dialogType == WMDialogOverlay.DialogType.OK_BUBBLE || dialogType == WMDialogOverlay.DialogType.QUESTION_BUBBLE || dialogType == WMDialogOverlay.DialogType.WARNING_BUBBLE)
            actionDialog.showDialog(dialogType, text, this);
        else
            try {
                WMDialog d = new WMDialog(this, dialogType);
                d.setMessage(text);
                d.showDialog(this);
            } catch (Throwable tr) {
            }
    }

    /**
     * Shows action dialog with callback
     *
     * @param dialogType dialog type
     * @param text       dialog text
     * @param callback   {@link OnDialogResultListener} implementation
     */
    public void showActionDialog(WMDialogOverlay.DialogType dialogType, String text, WMDialog.OnDialogResultListener callback) {
        // Same routing as the two-argument overload, but results go to the given callback instead
        // of this activity.
        installOverlays();
        if (dialogType == WMDialogOverlay.DialogType.INFO_BUBBLE || dialogType == WMDialogOverlay.DialogType.ERROR_BUBBLE || dialogType == WMDialogOverlay.DialogType.ERROR_BUBBLE_1 ||
                dialogType == WMDialogOverlay.DialogType.WARNING_BUBBLE_1 || dialogType == WMDialogOverlay.DialogType.OK_BUBBLE || dialogType == WMDialogOverlay.DialogType.QUESTION_BUBBLE || dialogType == WMDialogOverlay.DialogType.WARNING_BUBBLE)
            actionDialog.showDialog(dialogType, text, callback);
        else
            try {
                WMDialog d = new WMDialog(this, dialogType);
                d.setMessage(text);
                d.showDialog(callback);
            } catch (Throwable tr) {
            }
    }

    public void showBusyMessage(int messageId) {
        // An id of zero or below becomes an empty string, which showBusyMessage replaces with the
        // please_wait text.
        showBusyMessage(messageId > 0 ? getString(messageId) : "");
    }

    /**
     * Sets content view and initializes UI
     *
     * @param layoutResID resource layout id
     */

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so that the content view it looks up already holds the
        // inflated layout.
        applyContentView();
    }

    public void applyContentView() {
        // Builds a new controller on each call, replacing any earlier one; setting the listener
        // routes action-bar events to this activity's callbacks.
        ab = new WMActionBarController(this, findViewById(android.R.id.content));
        ab.setListener(this);
    }

    public boolean isVibrateOnTap() {
        // Unlike the setter below, this has no null check and needs the content view set first.
        return ab.isVibrateOnTap();
    }

    public void setVibrateOnTap(boolean vibrateOnTap) {
        if (ab != null) {
            ab.setVibrateOnTap(vibrateOnTap);
        }
    }

    /**
     * Adds menu entry
     *
     * @param itemId menu item id
     * @param labelResId label resource id
     */

    public void addMenuItem(int itemId, int labelResId) {
        ab.addMenuItem(itemId, getString(labelResId));
    }

    /**
     * Adds menu entry
     *
     * @param itemId menu item id
     * @param label label string
     */

    public void addMenuItem(int itemId, String label) {
        ab.addMenuItem(itemId, label);
    }

    public void clearMenu() {
        ab.clearMenu();
    }

    public void setHomeButtonNavigatesUp(boolean homeButtonNavigatesUp, boolean showHomeAsUp) {
        ab.setHomeButtonNavigatesUp(homeButtonNavigatesUp, showHomeAsUp);
    }

    public void setDefaultHomeIcon() {
        ab.setDefaultHomeIcon();
    }

    public void createDropDownMenuFromAndroidMenu(int menuRes) {
        // A menu resource is converted only once per activity instance.
        if (!convertedAndroidMenus.containsKey(menuRes)) {
            WMMenu menu = new WMMenu(this);
            getMenuInflater().inflate(menuRes, menu);
            // Inflating into a WMMenu yields drop-down items, and each is added to the action bar
            // by its id and title.
            for (WMDropDownMenuItem item : menu.getDropDownMenuItems()) {
                addMenuItem(item.getId(), item.getTitle());
            }
            convertedAndroidMenus.put(menuRes, true);
        }
    }

    public void updateDropDownMenuItem(int itemId, boolean visible) {
        WMDropDownMenuItem item = getDropDownMenuItem(itemId);
        // Unknown ids return null and are ignored.
        if (item != null) {
            item.setVisible(visible);
            // Refreshes the controller's menu after the visibility change.
            ab.updateMenuStates();
        }
    }

    public WMDropDownMenuItem getDropDownMenuItem(int itemId) {
        return ab.getDropDownMenuItem(itemId);
    }

    public boolean isBusyMessageVisible() {
        return progressOverlay != null && progressOverlay.isVisible();
    }

    public synchronized void showBusyMessage(String busyText) {
        // The lock is acquired only when none is held, so repeated calls do not stack acquisitions
        // and one release in hideBusyMessage is enough.
        if (wakelock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            wakelock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        installOverlays();
        // Null or empty text falls back to the please_wait string.
        if (!TextUtils.isEmpty(busyText))
            progressOverlay.setMessage(busyText);
        else
            progressOverlay.setMessage(getString(R.string.please_wait));
        // When the overlay is already visible only its message changes; no new delayed show
        // starts.
        if (!progressOverlay.isVisible()) {
            this.hideSoftKeyboardFor(null);
            // Marks a show as pending; hideBusyMessage clears it and sets the cancel flag so the
            // pending show is dropped.
            progressOverlay.setPrepareProgress(true);
            busyMessageCancelFlag = false;
            new WMAsyncTask() {
                @Override
                protected Object doInBackground(Object... objects) {
                    try {
                        // Delays the show by 60 ms; if hideBusyMessage runs at, say, 30 ms,
                        // onPostExecute at about 60 ms sees the cancel flag and the overlay never
                        // appears.
                        Thread.sleep(60);
                    } catch (Throwable tr) {
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Both checks must pass: no hide since this show started, and the show still
                    // marked pending.
                    if (!busyMessageCancelFlag) {
                        if (progressOverlay.isPrepareProgress()) {
                            progressOverlay.showProgress();
                            numberOfBusyScreens.incrementAndGet();
                        }
                    }
                }
            }.executeAsync();
        }
    }

    public synchronized void hideActionDialog() {
        if (actionDialog != null)
            if (actionDialog.isVisible())
                actionDialog.hideDialog();
    }

    public synchronized void hideBusyMessage() {
        int screensLeft = 0;
        if (screensLeft <= 0) {
            if (progressOverlay != null) {
                // Resetting to zero means one call hides the overlay however many shows preceded
                // it.
                numberOfBusyScreens.set(0);
                progressOverlay.setPrepareProgress(false);
                progressOverlay.hideDialog();
                busyMessageCancelFlag = true;
                // Releasing and nulling lets the next showBusyMessage acquire a fresh lock and
                // restore the keep-screen-on flag.
                if (wakelock != null) {
                    wakelock.release();
                    wakelock = null;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    public synchronized void updateBusyMessage(final String msg) {
        // Posting to the UI thread lets background work update the text; progressOverlay must
        // already exist or the Runnable fails with a NullPointerException.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressOverlay.setMessage(msg);
            }
        });
    }

    public void setUserButton1(int resId) {
        ab.setUserButton1(resId);
    }

    @Deprecated
    public void setUserButton2(int resId) {
        // The resource id only decides visibility: any positive id shows the OK button, otherwise
        // it is hidden.
        ab.showOKButton(resId > 0);
    }

    public void setUserButton3(int resId) {
        // User button 3 maps onto the controller's second user button.
        ab.setUserButton2(resId);
    }

    public void showOKButton(boolean show) {
        ab.showOKButton(show);
    }

    public abstract void applySettings();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (enableApplySettingsEvent)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applySettings();
                }
            });
    }

    public void animateUserButton(int buttonNum, boolean start) {
        ab.animateUserButton(buttonNum, start);
    }

    public void animateRefreshButton(boolean animate) {
        ab.showRefreshButtonAnimation(animate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled on every resume but disabled only in onStop, so it stays active while the
        // activity is paused yet still visible.
        accelerator.enable();
        // Each resume resets the network indicator to UP.
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    @Override
    protected void onStop() {
        accelerator.disable();
        super.onStop();
    }

    public abstract void onSettingsButtonPressed();

    public abstract void onRefreshButtonPressed();

    public abstract void onHomeButtonPressed();

    public abstract boolean onHomeButtonLongPressed();

    protected void setDropDownMenuMode(WMDropDownMenuMode mode) {
        ab.setDropDownMenuMode(mode);
    }

    public void quitApp() {
        // A failure to launch the home screen is ignored, so finish still runs.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(i);
        } catch (Throwable thr) {
        }
        finish();
    }

    public void goHome() {
        // Unlike quitApp, this neither finishes the activity nor catches launch failures.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(i);
    }

    public void setInputFieldVisibility(boolean visible) {
        ab.setInputFieldVisibility(visible);
    }

    public EditText getInputField() {
        return ab.getInputField();
    }

    public String getText() {
        return ab.getText();
    }

    public void setActionBarVisibility(boolean visible) {
        ab.setActionBarVisibility(visible);
    }

    public void setSearchButtonVisibility(boolean visible) {
        ab.setSearchButtonVisibility(visible);
    }

    public void setRefreshButtonVisibility(boolean visible) {
        ab.setRefreshButtonVisibility(visible);
    }

    public abstract void onPhoneShaked();

    public abstract void onTitlePressed();

    public void setActionBarTitle(String title) {
        ab.setActionBarTitle(title);
    }

    public boolean isHomeButtonEnabled() {
        return ab.isHomeButtonEnabled();
    }

    public void setHomeButtonEnabled(boolean enabled) {
        ab.setHomeButtonEnabled(enabled);
    }

    public void initWMUI() {
        setActionBarVisibility(true);
        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    public void setHomeButtonIcon(int resId) {
        ab.setHomeIcon(resId);
    }

    public void hideDropDownMenu() {
        ab.closeDropdownMenu();
    }

    public boolean isDropDownMenuOpen() {
        return ab.isDropDownMenuOpen();
    }

    protected void showNoInternetWarningOnInteractiveRefreshClick() {

    }

    public void onDropDownMenuSelected(WMDropDownMenuItem item) {
        // Wrapping the drop-down item as a WMMenuItem lets subclasses handle drop-down and
        // standard menu selections in onOptionsItemSelected.
        onOptionsItemSelected(new WMMenuItem(item));
    }

    @Override
    public void onUserButton1Clicked() {
    }

    @Override
    public void onUserButton2Clicked() {
    }

    @Override
    public void onOKButtonClick() {
    }

    @Override
    public void onSearchButtonPressed() {
        onSearchRequested();
    }

    @Override
    protected void onPause() {
        // Any failure while closing the menu is swallowed so that the pause continues.
        try {
            ab.closeDropdownMenu();
        } catch (Throwable tr) {

        }
        // Only the wake lock and keep-screen-on flag are dropped here; a visible busy overlay
        // stays shown.
        if (wakelock != null) {
            wakelock.release();
            wakelock = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onPause();
    }

    public void onPrepareDropDownMenu() {

    }

    public WMActionBarController getWMActionBarController() {
        return ab;
    }

    public void setActionbarTitle(String title) {
        ab.setActionbarTitle(title);
    }

    public void setActionbarSubtitle(String title) {
        ab.setActionbarSubtitle(title);
    }

    public void setActionbarSubtitle(int drawableResId, String title) {
        ab.setActionbarSubtitle(drawableResId, title);
    }

    public void setActionbarSubtitle(int resId) {
        ab.setActionbarSubtitle(getString(resId));
    }

    public void setActionbarTitle(int drawableResId, String title) {
        ab.setActionbarTitle(drawableResId, title);
    }

    public void cancelBusyMessageTask() {
        // Hides the overlay, releasing the wake lock, before finishing the activity.
        this.hideBusyMessage();
        this.finish();
    }

    public void setLoading(final boolean loading) {
        this.refreshInProgress = loading;
        updateUIStates();
    }

    protected void updateUIStates() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ab.showRefreshButtonAnimation(refreshInProgress);
            }
        });
    }

    public void openDropDownMenu() {
        ab.showDropDownMenu();
    }

    @Override
    protected void onDestroy() {
        // Releases a still-held wake lock and cancels any pending delayed show before teardown.
        this.hideBusyMessage();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // Null starts the walk from the content root.
        unbindDrawables(null);
        super.onDestroy();
    }

    /**
     * Recursively clears each view's background drawable callback and then empties each ViewGroup,
     * children before parents, so drawables stop referring to destroyed views.
     */
    private void unbindDrawables(View view) {
        if (view == null) {
            // Assumes the content root is a ViewGroup, as android.R.id.content is.
            ViewGroup rootView = (ViewGroup) this.findViewById(android.R.id.content);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                unbindDrawables(rootView.getChildAt(i));
            }
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroups, such as AdapterView, throw on removeAllViews; the error is ignored
            // so the walk continues.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Throwable th) {
            }
        }
    }

    public void hideSoftKeyboardFor(View v) {
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (v != null)
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        else {
            // With no view, the progress overlay's window token is used, so the overlays are
            // created first.
            installOverlays();
            mgr.hideSoftInputFromWindow(progressOverlay.getView().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboardFor(final View v) {
        // Runs 300 ms later on the view's message queue rather than immediately.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Changes the window's soft input mode to always visible, and the mode stays in
                // effect after this call.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Focus is requested both before and after showSoftInput.
                v.requestFocusFromTouch();
                mgr.showSoftInput(v, 0);
                v.requestFocusFromTouch();
            }
        }, 300);
    }

    @Override
    public void actionYes() {
    }

    @Override
    public void actionNo() {
    }

    @Override
    public void actionOk() {
    }

    @Override
    public void actionInputReceived(String text) {
    }

    @Override
    public void authOK() {
    }

    protected void updateNetworkStatusIndicator(WMNetworkState state) {
        if(ab != null)
            ab.updateNetworkStatusIndicator(state);
    }

    public boolean isNetworkAvailable(){
        boolean available = true;
        if (!AppTools.isNetworkAvailable(WMAbstractActivity.this)) {
            // Side effect: a warning bubble is shown whenever the network is reported unavailable.
            showActionDialog(WMDialogOverlay.DialogType.WARNING_BUBBLE, getString(R.string.no_internet));
            available = false;
        }
        return available;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the custom drop-down and consumes the event, so the framework's own
        // menu handling does not run.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            ab.toggleDropDownMenu();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void menuItemSelected(WMDropDownMenuItem item) {
        onDropDownMenuSelected(item);
    }

    @Override
    public void onActionBarBackPressed() {
        onBackPressed();
    }
}
