/*
 * Exercises the settings screens through their rows as a user would. It covers opening settings
 * from the main menu and setting, changing and removing the PIN. It also covers the wrong-PIN
 * guard that deletes the account, the paranoid and log-off modes that lock the main screen again,
 * notification and interface options, and cleanup of quit receivers. enterPin uses await to wait
 * until pinPrompt shows the expected prompt before pressing pad keys, since screens reach each
 * prompt only after queued work has run. choose runs selection screens opened for a result and
 * hands their result back to the paused caller; setUp resets static state in EMainActivity and
 * ProtocolStaticDataHandler.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.android.commons.view.BackButtonBehaviourActivityDialog;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMPinNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import ru.zenvino.R;
import ru.zenvino.TestServer;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.services.ProtocolStaticDataHandler;
import ru.zenvino.util.EnumPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Indexed by digit value, so the character '7' minus '0' picks pinpad7.
     */
    private static final int[] KEYS = {R.id.pinpad0, R.id.pinpad1, R.id.pinpad2, R.id.pinpad3, R.id.pinpad4,
            R.id.pinpad5, R.id.pinpad6, R.id.pinpad7, R.id.pinpad8, R.id.pinpad9};
    // Rows of the security screen in layout order (the screen overwrites their ids).
    private static final int SET = 0, CHANGE = 1, REMOVE = 2, GUARD = 4, PARANOID = 6;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // These static fields live outside any activity, so both are cleared to keep tests
        // independent.
        EMainActivity.cachedPin = null;
        ProtocolStaticDataHandler.data = null;
    }

    @Test
    public void settingsFromMenuFollowStateAndUnlinkReturnsToActivation() throws Exception {
        TestServer.activate(app());
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        // Tapping the action bar title opens the dropdown menu. The settings entry is found by the
        // id of the WMDropDownMenuItem kept in each row's tag, not by its position.
        main.findViewById(R.id.ab_title_root).performClick();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu_content);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i).findViewById(R.id.dropdown_menu_item_root);
            if (((WMDropDownMenuItem) item.getTag()).getId() == R.id.menu_settings) {
                item.performClick();
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ESettingsActivity.class.getName(), started.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(ESettingsActivity.class, started).setup().get();
        assertEquals(str(R.string.enum_security_summary_disabled), subtitle(s, R.id.cfg_security));
        assertEquals(s.getString(R.string.enum_about_summary, "1.0", 1), subtitle(s, R.id.cfg_about));
        // Preferences are changed directly; idling the looper afterwards lets the already open
        // settings screen update its summaries.
        EnumPrefs.changePIN(s, null, "1234");
        EnumPrefs.setVibrateOnTap(s, true);
        ShadowLooper.idleMainLooper();
        assertEquals(str(R.string.enum_security_summary_enabled), subtitle(s, R.id.cfg_security));
        // With only vibrate on tap enabled, the summary names keys; enabling vibrate on response
        // as well switches it to the general summary.
        assertEquals(str(R.string.enum_notifications_summary_keys), subtitle(s, R.id.cfg_notifications));
        EnumPrefs.setVibrateOnResponce(s, true);
        ShadowLooper.idleMainLooper();
        assertEquals(str(R.string.enum_notifications_summary), subtitle(s, R.id.cfg_notifications));

        tap(s.findViewById(R.id.cfg_unlink));
        // shown returns only a visible match, so a hidden view sharing the id cannot be picked up
        // instead.
        assertEquals(str(R.string.unlink_account_confirmation), ((TextView) shown(s, R.id.wm_dialog_text)).getText().toString());
        assertTrue(EnumPrefs.isActivated(s));
        shown(s, R.id.wm_dialog_button_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(EnumPrefs.isActivated(s));
        // Confirming unlinks the account and closes both the settings screen and the main screen
        // behind it.
        assertTrue(s.isFinishing());
        assertTrue(main.isFinishing());
        Activity next = Robolectric.buildActivity(EActivationActivity.class).setup().get();
        // A fresh activation screen neither starts another screen nor closes itself in the
        // unlinked state.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertFalse(next.isFinishing());
    }

    @Test
    public void securitySetsPinTwiceTypedChangesItWithOldPinAndRemovesIt() throws Exception {
        TestServer.activate(app());
        // EXTRA_IMMEDIATE_PIN_SET opens the PIN pad at once instead of waiting for a row tap, and
        // the first prompt for the new PIN is enter_current_pin.
        Activity a = Robolectric.buildActivity(ESettingsSecurityActivity.class, new Intent(app(), ESettingsSecurityActivity.class)
                .putExtra(ESettingsSecurityActivity.EXTRA_IMMEDIATE_PIN_SET, true)).setup().get();
        enterPin(a, R.string.enter_current_pin, "1234");
        enterPin(a, R.string.please_confirm_a_new_pin, "5678");
        // Two different entries, 1234 then 5678, give a mismatch dialog, leave the screen open and
        // install no PIN.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(str(R.string.pins_does_not_match),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wm_dialog_text)).getText().toString());
        assertFalse(a.isFinishing());
        assertFalse(EnumPrefs.isPINInstalled(a));

        // Tapping the set row tries again; matching entries close the screen and store the PIN
        // both in preferences and in the cached PIN.
        tap(row(a, SET));
        enterPin(a, R.string.enter_current_pin, "1234");
        enterPin(a, R.string.please_confirm_a_new_pin, "1234");
        await(a::isFinishing);
        assertEquals(str(R.string.pin_set), toast());
        assertTrue(EnumPrefs.verifyPIN(a, "1234"));
        assertEquals("1234", EMainActivity.cachedPin);

        a = Robolectric.buildActivity(ESettingsSecurityActivity.class).setup().get();
        // Once a PIN exists, the set row is hidden.
        assertEquals(View.GONE, row(a, SET).getVisibility());
        tap(row(a, CHANGE));
        // A wrong old PIN, 9999, brings back the same prompt, so the correct one is typed there
        // before the new PIN is asked for twice.
        enterPin(a, R.string.enter_current_pin, "9999");
        enterPin(a, R.string.enter_current_pin, "1234");
        enterPin(a, R.string.please_select_a_new_pin, "4321");
        enterPin(a, R.string.please_confirm_a_new_pin, "4321");
        await(a::isFinishing);
        assertEquals(str(R.string.pin_changed), toast());
        assertTrue(EnumPrefs.verifyPIN(a, "4321"));
        assertEquals("4321", EMainActivity.cachedPin);

        a = Robolectric.buildActivity(ESettingsSecurityActivity.class).setup().get();
        tap(row(a, REMOVE));
        enterPin(a, R.string.enter_current_pin, "4321");
        await(a::isFinishing);
        assertEquals(str(R.string.pin_reset), toast());
        assertFalse(EnumPrefs.isPINInstalled(a));
        // After removal the cache holds an empty string, not null.
        assertEquals("", EMainActivity.cachedPin);
    }

    @Test
    public void guardChosenInSecurityDeletesAccountAfterThatManyWrongPins() throws Exception {
        activateWithPin();
        ActivityController<ESettingsSecurityActivity> c = Robolectric.buildActivity(ESettingsSecurityActivity.class).setup();
        // Picks gg_5 in the guard selection screen; the security row's subtitle then reports a
        // guard of 5.
        choose(c, row(c.get(), GUARD), EGuardSelectionActivity.class, EGuardSelectionActivity.REQUEST_CODE, g -> g.findViewById(R.id.gg_5));
        assertEquals(app().getString(R.string.guard_on, 5), row(c.get(), GUARD).getSubtitle());

        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        // Each wrong PIN counts. After tries 1 to 4 the account stays activated and the fifth
        // deletes it, so the assert expects true only while i < 5.
        for (int i = 1; i <= 5; i++) {
            enterPin(main, R.string.enter_current_pin, "9999");
            assertEquals(i < 5, EnumPrefs.isActivated(app()));
        }
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EActivationActivity.class.getName(), next.getComponent().getClassName());
        // The activation screen is started with EXTRA_EDELETION set to true.
        assertTrue(next.getBooleanExtra(EActivationActivity.EXTRA_EDELETION, false));
    }

    @Test
    public void usedUpGuardOnSecurityScreenClosesScreensAndShowsDeletion() throws Exception {
        activateWithPin();
        Activity main = unlockedMain();
        Activity a = Robolectric.buildActivity(ESettingsSecurityActivity.class).setup().get();
        // No guard is chosen in this test, yet three wrong current PINs in the change flow delete
        // the account.
        tap(row(a, CHANGE));
        for (int i = 0; i < 3; i++) {
            enterPin(a, R.string.enter_current_pin, "9999");
        }
        // Both the security screen and the unlocked main screen behind it must close.
        await(() -> a.isFinishing() && main.isFinishing());
        assertFalse(EnumPrefs.isActivated(app()));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EActivationActivity.class.getName(), next.getComponent().getClassName());
        // Building the activation screen from the intent it was started with brings up the
        // pin_removed dialog.
        Robolectric.buildActivity(EActivationActivity.class, next).setup();
        assertEquals(str(R.string.pin_removed), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wm_dialog_text)).getText().toString());
    }

    @Test
    public void paranoidModeTogglesAndLogsMainScreenOff() throws Exception {
        activateWithPin();
        Activity main = unlockedMain();
        Activity a = Robolectric.buildActivity(ESettingsSecurityActivity.class).setup().get();
        tap(row(a, PARANOID));
        assertTrue(EnumPrefs.isParanoidMode(a));
        assertTrue(row(a, PARANOID).isChecked());
        // Idling lets the main screen react to paranoid mode: its cached PIN is dropped and the
        // PIN pad asks again.
        ShadowLooper.idleMainLooper();
        assertNull(EMainActivity.cachedPin);
        assertEquals(str(R.string.enter_current_pin), pinPrompt(main));
        tap(row(a, PARANOID));
        assertFalse(EnumPrefs.isParanoidMode(a));
        assertFalse(row(a, PARANOID).isChecked());
    }

    @Test
    public void notificationTogglesPersistAndShowChecked() {
        Activity n = Robolectric.buildActivity(ENotificaitonsSettingsActivity.class).setup().get();
        tap(n.findViewById(R.id.cfg_vot));
        // assertChecked takes vibrate on tap, vibrate on response, then silent scan, in that
        // order.
        assertChecked(n, true, false, false);
        tap(n.findViewById(R.id.cfg_silentscan));
        assertChecked(n, true, false, true);
        tap(n.findViewById(R.id.cfg_vor));
        assertChecked(n, true, true, true);
        // A checked silent scan row means loud scan is off.
        assertTrue(EnumPrefs.isVibrateOnTap(n) && EnumPrefs.isVibrateOnResponce(n) && !EnumPrefs.isLoudScanEnabled(n));
        // A newly built screen shows the same checks, so they come from stored preferences.
        assertChecked(Robolectric.buildActivity(ENotificaitonsSettingsActivity.class).setup().get(), true, true, true);
    }

    @Test
    public void uiSettingsDriveFastScanScannerAutoCloseAndBackButton() throws Exception {
        // An external scanner app is registered so the SCAN action can resolve once the external
        // scanner is chosen below.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "scanner.app";
        scanner.activityInfo.name = "scanner.app.Scan";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        activateWithPin();
        ActivityController<EUSettingsActivity> c = Robolectric.buildActivity(EUSettingsActivity.class).setup();
        WMItem fast = (WMItem) c.get().findViewById(R.id.cfg_autoscan);
        tap(fast);
        assertTrue(fast.isChecked());
        // Picking to_5 sets the timeout that later appears as the progress bars' maximum of 5.
        choose(c, c.get().findViewById(R.id.cfg_autoclose), ETimeoutSelectionActivity.class, ETimeoutSelectionActivity.REQUEST_CODE,
                t -> t.findViewById(R.id.to_5));
        assertEquals(str(R.string.to_5), subtitle(c.get(), R.id.cfg_autoclose));
        choose(c, c.get().findViewById(R.id.cfg_zxing), EScannerSelectionActivity.class, EScannerSelectionActivity.REQUEST_CODE,
                t -> t.findViewById(R.id.gg_ext));
        assertEquals(str(R.string.scanner_use_ext), subtitle(c.get(), R.id.cfg_zxing));
        // The first entry of the back-button list sets back to exit the application, as the
        // subtitle then confirms.
        choose(c, c.get().findViewById(R.id.cfg_logout_on_back), BackButtonBehaviourActivityDialog.class, BackButtonBehaviourActivityDialog.REQUEST_CODE,
                t -> ((ViewGroup) t.findViewById(R.id.digiseller_product_buy_list)).getChildAt(0));
        assertEquals(str(R.string.exit_from_application), subtitle(c.get(), R.id.cfg_logout_on_back));

        Activity main = unlockedMain();
        // With fast scan on and the external scanner chosen, unlocking the main screen at once
        // starts the SCAN action for a result.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "enum:login?c=12345"));
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar);
        // After a login code the main screen's progress bar is visible, with its maximum equal to
        // the 5 chosen above; the external results screen uses the same maximum.
        assertTrue(bar.isShown());
        assertEquals(5, bar.getMax());
        Activity ext = Robolectric.buildActivity(EExternalResultsActivity.class, new Intent()
                .putExtra(EExternalResultsActivity.EXTRA_RESPONSE, "1234567").putExtra(EExternalResultsActivity.EXTRA_CHALLENGE, "12345")).setup().get();
        assertEquals(5, ((ProgressBar) ext.findViewById(R.id.progressBar)).getMax());
        // The back behaviour chosen above makes back finish the main screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoffSelectionMakesBackLogOff() throws Exception {
        activateWithPin();
        Activity main = unlockedMain();
        Activity l = Robolectric.buildActivity(ELogoffSelectionActivity.class).setup().get();
        tap(l.findViewById(R.id.gg_logoff));
        assertTrue(l.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertTrue(EnumPrefs.isBackShouldLogoff(l));
        // With log off on back, pressing back clears the cached PIN and shows the PIN prompt
        // again.
        main.onBackPressed();
        assertNull(EMainActivity.cachedPin);
        assertEquals(str(R.string.enter_current_pin), pinPrompt(main));
    }

    @Test
    public void returnToDashboardStartsMainScreenInClearedTask() throws Exception {
        TestServer.activate(app());
        for (Class<? extends Activity> screen : Arrays.asList(ESettingsSecurityActivity.class, EUSettingsActivity.class)) {
            Activity s = Robolectric.buildActivity(screen).setup().get();
            // Opens the action bar menu, whose first entry returns to the dashboard.
            s.findViewById(R.id.ab_title_root).performClick();
            ((ViewGroup) s.findViewById(R.id.menu_content)).getChildAt(0).findViewById(R.id.dropdown_menu_item_root).performClick();
            Intent main = shadowOf(s).getNextStartedActivity();
            assertEquals(EMainActivity.class.getName(), main.getComponent().getClassName());
            // These flags start the main screen in a fresh task that replaces the old one, and the
            // settings screen finishes.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void closedScreensLeaveNoQuitReceiverBehind() throws Exception {
        TestServer.activate(app());
        for (Class<? extends Activity> screen : Arrays.asList(EExternalResultsActivity.class, EGuardSelectionActivity.class, ELogoffSelectionActivity.class)) {
            // Every screen gets the same intent. destroy runs the full teardown, after which no
            // quit receiver should remain registered.
            Robolectric.buildActivity(screen, new Intent().putExtra(EExternalResultsActivity.EXTRA_RESPONSE, "1234567")).setup().destroy();
        }
        // No remaining registered receiver may be an EQuitBroadcastReceiver.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof EQuitBroadcastReceiver);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static String subtitle(Activity a, int id) {
        return ((WMItem) a.findViewById(id)).getSubtitle();
    }

    private static void assertChecked(Activity n, boolean vot, boolean vor, boolean silent) {
        assertEquals(vot, ((WMItem) n.findViewById(R.id.cfg_vot)).isChecked());
        assertEquals(vor, ((WMItem) n.findViewById(R.id.cfg_vor)).isChecked());
        assertEquals(silent, ((WMItem) n.findViewById(R.id.cfg_silentscan)).isChecked());
    }

    private static WMItem row(Activity a, int index) {
        return (WMItem) ((ViewGroup) a.findViewById(R.id.lroot)).getChildAt(index);
    }

    /** A user's tap on a WMItem row lands on its inner root view. */
    private static void tap(View row) {
        row.findViewById(R.id.root).performClick();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wm_dialog_text)).getText().toString();
    }

    private static View shown(View v, int id) {
        // Searches depth-first and returns the first matching view that is actually shown, unlike
        // findViewById, which would return the first match even if it is hidden.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View shown(Activity a, int id) {
        // Starts at the activity's decor view, so only views in the activity's own window are
        // searched.
        return shown(a.getWindow().getDecorView(), id);
    }

    /** The PIN pad's prompt while it waits for a first digit, else null. */
    private static String pinPrompt(Activity a) {
        View overlay = a.findViewById(R.id.pinpad_pin1);
        // Climbs to the ancestor placed directly in the content frame, taken as the PIN overlay
        // whose title holds the prompt.
        while (((View) overlay.getParent()).getId() != android.R.id.content) {
            overlay = (View) overlay.getParent();
        }
        // The prompt counts only while the overlay is visible and no digit has been typed, so a
        // half-typed PIN reads as null.
        boolean waiting = overlay.isShown() && ((WMPinNumber) a.findViewById(R.id.pinpad_pin1)).isEmpty();
        return waiting ? ((TextView) overlay.findViewById(R.id.ab_title)).getText().toString() : null;
    }

    private static void enterPin(Activity a, int prompt, String pin) throws InterruptedException {
        // Waits for the expected prompt so digits are never pressed into the wrong step; pin must
        // contain digits only.
        await(() -> str(prompt).equals(pinPrompt(a)));
        for (char digit : pin.toCharArray()) {
            a.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds: each round drains the main looper, tests the condition,
        // fails if the deadline has passed, and otherwise sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives any work on other threads time to move on before the next drain.
            Thread.sleep(10);
        }
    }

    private static void activateWithPin() throws Exception {
        TestServer.activate(app());
        // A null old PIN makes 1234 the first PIN.
        EnumPrefs.changePIN(app(), null, "1234");
    }

    /** The main screen, unlocked by typing the PIN. */
    private static Activity unlockedMain() throws Exception {
        Activity main = Robolectric.buildActivity(EMainActivity.class).setup().get();
        enterPin(main, R.string.enter_current_pin, "1234");
        // The cached PIN being 1234 shows the unlock has gone through.
        await(() -> "1234".equals(EMainActivity.cachedPin));
        return main;
    }

    /** Taps a row that opens a selection screen for a result, runs that screen, picks an option and returns its result. */
    private static void choose(ActivityController<? extends Activity> c, View row, Class<? extends Activity> screen, int requestCode,
                               Function<Activity, View> option) {
        tap(row);
        ShadowActivity.IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Pausing the caller mirrors it being covered by the selection screen, and resuming it
        // after the result mirrors its return to the front.
        c.pause();
        Activity selection = Robolectric.buildActivity(screen, started.intent).setup().get();
        tap(option.apply(selection));
        assertTrue(selection.isFinishing());
        // The selection's own result code and intent are delivered, so the caller sees exactly
        // what the chosen option produced.
        shadowOf(c.get()).receiveResult(started.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        c.resume();
    }
}
