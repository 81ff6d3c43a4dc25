/*
 * Tests the main screen with an account activated from the shared server. It covers challenge pads
 * for login and payment, links from other apps, PIN entry with its attempt guard, the response
 * overlay's auto-close, quitting by menu or Back, crash reports offered by mail, and bad links.
 * Expected codes come from EnumAlgorithm built with the server's seed and code, so the screen's
 * output is compared with an independent computation. Pads and dialogs are separate activities: a
 * test builds each one from the intent main started, drives its views, then hands the result back
 * with receiveResult.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolia.android.commons.view.BackButtonActionDialog;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.view.WMMultiPINActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.zenvino.R;
import ru.zenvino.TestServer;
import ru.zenvino.app.widgets.EnumResponseDialogOverlay;
import ru.zenvino.crypt.EnumAlgorithm;
import ru.zenvino.services.ProtocolStaticDataHandler;
import ru.zenvino.util.EnumPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EMainActivityTest {

    /**
     * Index i holds the pad key for digit i, because type maps a character c to KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.pinpad0, R.id.pinpad1, R.id.pinpad2, R.id.pinpad3, R.id.pinpad4,
            R.id.pinpad5, R.id.pinpad6, R.id.pinpad7, R.id.pinpad8, R.id.pinpad9};

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static fields survive between tests in one JVM, so the PIN cache and protocol data are
        // reset before each test.
        EMainActivity.cachedPin = null;
        ProtocolStaticDataHandler.data = null;
        TestServer.activate(ctx);
        // No countdown threads that outlive a test.
        EnumPrefs.setAutocloseTimeout(ctx, 0);
    }

    private static EMainActivity start(Intent intent) {
        return Robolectric.buildActivity(EMainActivity.class, intent).setup().get();
    }

    private Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), ctx, EMainActivity.class);
    }

    /** Idles the main looper (animations, posts of background threads) until done, at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Each poll advances the looper clock by 100 ms, so delayed posts also run, not only
            // those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // '.' is the decimal point, '#' presses OK, and any other character must be a digit;
            // for example "10.50" clicks 1, 0, point, 5, 0.
            a.findViewById(c == '.' ? R.id.pinpad_point : c == '#' ? R.id.ab_button_ok : KEYS[c - '0']).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String expected(String challenge) throws Exception {
        // Computes the expected response from the server's seed and the account code,
        // independently of the screen.
        return new EnumAlgorithm(TestServer.seed(), TestServer.CODE).responseForChallenge(challenge);
    }

    /** Taps a dashboard tile, types the entries on the pad it starts ('#' is OK) and returns its result to main. */
    private static void padFor(EMainActivity main, int tile, String... entries) {
        ((ViewGroup) main.findViewById(tile)).getChildAt(0).performClick();
        // The click on the tile must have started the multi-entry PIN pad.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WMMultiPINActivity.class.getName(), started.getComponent().getClassName());
        Activity pad = Robolectric.buildActivity(WMMultiPINActivity.class, started).setup().get();
        for (String entry : entries) {
            type(pad, entry);
            // The next entry rolls in before the pad takes keys again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The given entries must be enough for the pad to finish; its result code and intent are
        // then delivered to main as a returned result.
        assertTrue(pad.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    private static boolean pinShown(EMainActivity main) {
        // The visibility of the first PIN box is taken to mean the PIN prompt is showing.
        return main.findViewById(R.id.pinpad_pin1).isShown();
    }

    private static void enterPin(EMainActivity main, String pin) throws InterruptedException {
        type(main, pin);
        // After typing, waits until main closes, the prompt disappears, or the keys are enabled
        // again, which covers a refused PIN as well as an accepted one.
        waitFor(() -> main.isFinishing() || !pinShown(main) || main.findViewById(R.id.pinpad1).isEnabled());
    }

    @Test
    public void loginChallengeOnPadShowsCode() throws Exception {
        EMainActivity main = start(null);
        padFor(main, R.id.login_view, "12345");
        String code = expected("12345");
        // Login responses have seven characters; the screen groups them with spaces, which are
        // removed before comparing.
        assertEquals(7, code.length());
        assertEquals(code, text(main, R.id.response_code).replace(" ", ""));
        assertTrue(main.findViewById(R.id.response_code).isShown());
    }

    @Test
    public void paymentOnPadShowsCodePurseAndAmount() throws Exception {
        EMainActivity main = start(null);
        // Challenge, then the purse ended by '#', then an amount that completes without '#';
        // "10.50" must become getCombinedAmount(10, 50).
        padFor(main, R.id.payment_view, "12345", "123456789012#", "10.50");
        EnumAlgorithm algorithm = new EnumAlgorithm(TestServer.seed(), TestServer.CODE);
        String code = algorithm.responseForChallenge("12345", "", "123456789012", algorithm.getCombinedAmount(10, 50));
        assertEquals(code, text(main, R.id.response_code).replace(" ", ""));
        assertEquals(main.getString(R.string.toast_wallet, "123456789012"), text(main, R.id.purse));
        assertEquals(main.getString(R.string.toast_amount, "10.50"), text(main, R.id.amount));
    }

    @Test
    public void enumUrlFromOtherAppShowsCodeThatTapCopies() throws Exception {
        // Started with an external link, main hands the code to EExternalResultsActivity instead
        // of showing it itself.
        EMainActivity main = start(view("enum:login?c=54321"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EExternalResultsActivity.class.getName(), next.getComponent().getClassName());
        Activity results = Robolectric.buildActivity(EExternalResultsActivity.class, next).setup().get();
        String code = expected("54321");
        assertEquals(code, text(results, R.id.response_code).replace(" ", ""));
        // Tapping the code copies it to the clipboard and closes the results screen.
        results.findViewById(R.id.response_code_root).performClick();
        assertEquals(code, ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertTrue(results.isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndRightPinOpensScreen() throws Exception {
        EnumPrefs.changePIN(ctx, "", "1234");
        EMainActivity main = start(null);
        assertTrue(pinShown(main));
        enterPin(main, "1111");
        assertTrue(pinShown(main));
        // One wrong PIN leaves 2 of the 3 attempts, and the right PIN restores the count to 3.
        assertEquals(2, EnumPrefs.getGuardAttemptsLeft(ctx));
        assertEquals(main.getString(R.string.invalid_pin), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wm_dialog_text)).getText().toString());
        enterPin(main, "1234");
        assertFalse(pinShown(main));
        assertEquals(3, EnumPrefs.getGuardAttemptsLeft(ctx));
        padFor(main, R.id.login_view, "12345");
        assertEquals(expected("12345"), text(main, R.id.response_code).replace(" ", ""));
    }

    @Test
    public void usedUpGuardDeletesAccount() throws Exception {
        EnumPrefs.changePIN(ctx, "", "1234");
        EMainActivity main = start(null);
        // Three wrong PINs use up the guard: the activation data is removed, and activation opens
        // with the deletion flag.
        for (int i = 0; i < 3; i++) {
            enterPin(main, "1111");
        }
        assertFalse(EnumPrefs.isActivated(ctx));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(EActivationActivity.EXTRA_EDELETION, false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void reshownResponseClosesAfterItsOwnTimeout() throws Exception {
        // With a 4 s timeout, the overlay is hidden 100 ms after it first shows and is then shown
        // again; it must still be visible 3.2 s after reshowing and must close within the
        // following wait.
        EnumPrefs.setAutocloseTimeout(ctx, 4);
        EnumResponseDialogOverlay overlay = new EnumResponseDialogOverlay(start(null));
        overlay.setMessage("1234567", "12345", null, null, true);
        Thread.sleep(100);
        overlay.hideDialog();
        overlay.showDialog();
        long shown = System.currentTimeMillis();
        while (System.currentTimeMillis() - shown < 3200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(overlay.isVisible());
        waitFor(() -> !overlay.isVisible());
    }

    @Test
    public void amountWithoutWholePartCountsAsZero() throws Exception {
        EMainActivity main = start(null);
        // ".5#" has no whole part, so the amount is expected as 0 units and 50 cents and shown as
        // 0.50.
        padFor(main, R.id.payment_view, "12345", "123456789012#", ".5#");
        EnumAlgorithm algorithm = new EnumAlgorithm(TestServer.seed(), TestServer.CODE);
        String code = algorithm.responseForChallenge("12345", "", "123456789012", algorithm.getCombinedAmount(0, 50));
        assertEquals(code, text(main, R.id.response_code).replace(" ", ""));
        assertEquals(main.getString(R.string.toast_amount, "0.50"), text(main, R.id.amount));
    }

    private static void quitFromMenu(EMainActivity main) {
        // Menu key up opens the dropdown; the quit item is found by the id of its tag, not by its
        // position.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ViewGroup items = (ViewGroup) main.findViewById(R.id.menu_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i).findViewById(R.id.dropdown_menu_item_root);
            if (((WMDropDownMenuItem) item.getTag()).getId() == R.id.menu_quit) {
                item.performClick();
            }
        }
        // Runs the work the quit click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quitFromMenuClosesScreens() throws Exception {
        EMainActivity main = start(null);
        // A second screen open at the same time must also finish when main quits from its menu.
        Activity results = Robolectric.buildActivity(EExternalResultsActivity.class,
                new Intent().putExtra(EExternalResultsActivity.EXTRA_RESPONSE, "1234567")).setup().get();
        quitFromMenu(main);
        assertTrue(main.isFinishing());
        assertTrue(results.isFinishing());
    }

    @Test
    public void quittingByMenuOrBackAsksPinOnNextStart() throws Exception {
        EnumPrefs.changePIN(ctx, "", "1234");
        EMainActivity main = start(null);
        // Once unlocked, quitting from the menu must drop the unlocked state, so a fresh start
        // asks for the PIN again.
        enterPin(main, "1234");
        quitFromMenu(main);
        main = start(null);
        assertTrue(pinShown(main));
        enterPin(main, "1234");
        padFor(main, R.id.login_view, "12345");
        assertEquals(expected("12345"), text(main, R.id.response_code).replace(" ", ""));

        // Leaving by Back with the exit row remembered also finishes main and locks the next
        // start.
        backAndChoose(main, 0);
        assertTrue(main.isFinishing());
        assertTrue(pinShown(start(null)));
    }

    @Test
    public void keptCrashIsOfferedByMailOnce() {
        // Hands a crash to the installed default handler, which keeps it; the next start offers it
        // by mail through a chooser, and the start after that offers nothing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent chooser = shadowOf(start(null)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
        assertNull(shadowOf(start(null)).getNextStartedActivity());
    }

    @Test
    public void notActivatedOpensActivation() {
        // Without activation data, main forwards to activation and finishes.
        EnumPrefs.removeActivationData(ctx);
        EMainActivity main = start(null);
        assertEquals(EActivationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void badEnumUrlsShowError() {
        // An unknown action and a non-numeric challenge both show the same error. The second link
        // arrives through newIntent on the running screen, and the dialog list is reset first so
        // the earlier dialog cannot satisfy the check.
        ActivityController<EMainActivity> controller = Robolectric.buildActivity(EMainActivity.class, view("enum:xyz?c=12345")).setup();
        assertTrue(dialogShown(controller.get().getString(R.string.invalid_enum_url_data)));
        ShadowDialog.reset();
        controller.newIntent(view("enum:login?c=abc"));
        assertTrue(dialogShown(controller.get().getString(R.string.invalid_enum_url_data)));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static boolean dialogShown(String message) {
        // Searches every shown dialog, not only the latest, and matches only one that is still
        // showing with exactly this text.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.wm_dialog_text);
            if (d.isShowing() && t != null && message.equals(t.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Back on main asks what Back does; the row (0 exit, 1 home) is tapped, remembered, and returned to main. */
    private static void backAndChoose(EMainActivity main, int row) {
        main.onBackPressed();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(BackButtonActionDialog.class.getName(), asked.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(BackButtonActionDialog.class, asked).setup().get();
        // Remember is checked before choosing, so later Back presses act without asking.
        dialog.findViewById(R.id.remember_selection).performClick();
        ((ViewGroup) dialog.findViewById(R.id.digiseller_product_buy_list)).getChildAt(row).findViewById(R.id.root).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void backAsksUntilChoiceIsRemembered() {
        EMainActivity main = start(null);
        backAndChoose(main, 1);
        // With home remembered, Back starts the home screen and leaves main running; the second
        // press does the same without opening the dialog again.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
