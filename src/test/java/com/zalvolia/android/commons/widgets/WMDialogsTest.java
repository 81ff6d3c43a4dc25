/*
 * Checks WMDialog, WMDialogOverlay, WMCustomDialog and AppTools.showToast. Listener callbacks are
 * recorded as tagged strings in one shared events list, and each case compares the whole list at
 * the end. Dialogs are driven by clicking their button ids and by calling cancel(), and each
 * cancel() is followed by idling the main looper. The overlay cases look for buttons in the
 * activity's decor view because the overlay is drawn inside the activity window.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.ESettingsActivity;
import ru.zenvino.util.EnumPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMDialogsTest {

    /**
     * Shared by every recorder in a case, so the order of the strings is the order in which
     * callbacks fired.
     */
    private final List<String> events = new ArrayList<String>();

    private final WMDialog.OnDialogResultListener recorder = recorder("");

    /**
     * Each callback adds the tag followed by its name, for example "t:ok" or "p:no", so the
     * assertions can tell which listener was called.
     */
    private WMDialog.OnDialogResultListener recorder(final String tag) {
        return new WMDialog.OnDialogResultListener() {
            public void actionNo() { events.add(tag + "no"); }
            public void actionOk() { events.add(tag + "ok"); }
            public void actionYes() { events.add(tag + "yes"); }
            public void actionInputReceived(String v) { events.add(tag + "input:" + v); }
        };
    }

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void settingsUnlinkQuestionReportsNoThenYes() throws Exception {
        // The unlink row acts on an activated account. isActivated stays true after No and turns
        // false after Yes.
        TestServer.activate(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ESettingsActivity.class).setup().get();
        View unlink = a.findViewById(R.id.cfg_unlink).findViewById(R.id.root);
        unlink.performClick();
        TextView text = (TextView) a.findViewById(R.id.wm_dialog_text);
        assertTrue(text.isShown());
        assertEquals(a.getString(ru.zenvino.R.string.unlink_account_confirmation), text.getText().toString());
        // Choosing No hides the confirmation text and leaves both the screen and the account as
        // they were.
        click(a.getWindow().getDecorView(), R.id.wm_dialog_button_no);
        assertFalse(text.isShown());
        assertFalse(a.isFinishing());
        assertTrue(EnumPrefs.isActivated(a));
        unlink.performClick();
        click(a.getWindow().getDecorView(), R.id.wm_dialog_button_yes);
        assertTrue(a.isFinishing());
        assertFalse(EnumPrefs.isActivated(a));
    }

    @Test
    public void modalDialogReportsButtonsInputAndCancel() {
        Activity a = screen();
        WMDialog d = new WMDialog(a, WMDialogOverlay.DialogType.QUESTION);
        d.showDialog(WMDialogOverlay.DialogType.QUESTION, "Sure?", recorder);
        assertEquals(d, ShadowDialog.getLatestDialog());
        // A QUESTION dialog hides its OK button and shows only Yes and No.
        assertEquals(View.GONE, d.findViewById(R.id.wm_dialog_button_ok).getVisibility());
        click(d.getWindow().getDecorView(), R.id.wm_dialog_button_yes);
        assertFalse(d.isShowing());

        // An input field is set up before the INPUT dialog is shown, and the text typed into it is
        // passed to actionInputReceived.
        d.setInputField("name", null);
        d.showDialog(WMDialogOverlay.DialogType.INPUT, null, recorder);
        ((EditText) d.findViewById(R.id.wm_dialog_input)).setText("Bob");
        click(d.getWindow().getDecorView(), R.id.wm_dialog_button_ok);
        d.showDialog(WMDialogOverlay.DialogType.INPUT, null, recorder);
        // Cancel on an INPUT dialog is reported as "no".
        click(d.getWindow().getDecorView(), R.id.wm_dialog_button_cancel);

        d.showDialog(WMDialogOverlay.DialogType.OK, "Done", recorder);
        // cancel() on an OK dialog reports "ok" and on an ERROR dialog reports "no". The cancel
        // callbacks run only after the main looper is idled.
        d.cancel();
        ShadowLooper.idleMainLooper();
        d.showDialog(WMDialogOverlay.DialogType.ERROR, "Failed", recorder);
        d.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("yes", "input:Bob", "no", "ok", "no"), events);
    }

    @Test
    public void overlayPrefersOneTimeListenerAndHonoursMessageTaps() {
        Activity a = screen();
        WMDialogOverlay o = new WMDialogOverlay(a);
        View root = a.getWindow().getDecorView();
        // A persistent listener with prefix "p:" is set, and later calls also pass one-time "t:"
        // listeners. The final event list shows which listener each action reached.
        o.setOnDialogResultListener(recorder("p:"));
        assertFalse(o.isVisible());

        o.showDialog(WMDialogOverlay.DialogType.QUESTION, "Sure?", recorder("t:"));
        assertTrue(o.isVisible());
        // Tapping the message does not close a QUESTION.
        click(root, R.id.wm_dialog_text);
        assertTrue(o.isVisible());
        click(root, R.id.wm_dialog_button_no);
        assertFalse(o.isVisible());

        o.showDialog(WMDialogOverlay.DialogType.INFO_BUBBLE, "Hi", recorder("t:"));
        // Tapping the message closes an INFO_BUBBLE, and this is reported as "t:ok" in the event
        // list.
        click(root, R.id.wm_dialog_text);
        assertFalse(o.isVisible());

        // The field is given a starting value of "5", which is replaced by typing "12" before OK.
        o.setInputField("amount", "5");
        o.showDialog(WMDialogOverlay.DialogType.INPUT, "How much?", recorder("t:"));
        ((EditText) a.findViewById(R.id.wm_dialog_input)).setText("12");
        click(root, R.id.wm_dialog_button_ok);
        assertEquals(Arrays.asList("p:no", "t:ok", "t:input:12"), events);

        // With no listener of either kind, OK leaves the overlay visible.
        o.setOnDialogResultListener(null);
        o.showDialog(WMDialogOverlay.DialogType.OK, "Stay", null);
        click(root, R.id.wm_dialog_button_ok);
        assertTrue(o.isVisible());
    }

    @Test
    public void overlayKeepsTheDialogThatItsCallbackShows() {
        Activity a = screen();
        final WMDialogOverlay o = new WMDialogOverlay(a);
        o.showDialog(WMDialogOverlay.DialogType.QUESTION, "Delete?", new WMDialog.OnDialogResultListener() {
            public void actionNo() { }
            public void actionOk() { }
            // Shows a second dialog from inside the Yes callback. The overlay must keep this new
            // dialog open after the callback returns instead of hiding it.
            public void actionYes() { o.showDialog(WMDialogOverlay.DialogType.OK, "Deleted", recorder("then:")); }
            public void actionInputReceived(String v) { }
        });
        click(a.getWindow().getDecorView(), R.id.wm_dialog_button_yes);
        assertTrue(o.isVisible());
        click(a.getWindow().getDecorView(), R.id.wm_dialog_button_ok);
        // Only the second dialog's OK is recorded, because the first listener's other callbacks do
        // nothing.
        assertEquals(Arrays.asList("then:ok"), events);
    }

    @Test
    public void customDialogReportsButtonIndexOrCancel() {
        final List<Integer> got = new ArrayList<Integer>();
        WMCustomDialog.OnDialogResultListener l = new WMCustomDialog.OnDialogResultListener() {
            public void actionCancel() { got.add(-1); }
            public void actionPerformed(int btnNumber) { got.add(btnNumber); }
        };
        Activity a = screen();
        // Two button labels are passed, Yes and No, so the third button is hidden.
        WMCustomDialog d = new WMCustomDialog(a, R.drawable.dialog_icon_info, R.string.ok, R.string.please_wait, R.string.yes, R.string.no);
        d.showDialog(l);
        assertEquals("No", ((TextView) d.findViewById(R.id.wm_dialog_button_2)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.wm_dialog_button_3).getVisibility());
        // The second button reports index 1, so the index counts from zero.
        click(d.getWindow().getDecorView(), R.id.wm_dialog_button_2);
        assertFalse(d.isShowing());
        d.showDialog(l);
        // cancel() reports -1 through actionCancel once the main looper is idled.
        d.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, -1), got);
    }

    @Test
    public void toastShowsHtmlTextAndReplacesPreviousToast() {
        Activity a = screen();
        // The HTML is rendered, so the tags are stripped to "Saved ok", and false gives the short
        // duration.
        AppTools.showToast(a, "<b>Saved</b> ok", false);
        Toast first = ShadowToast.getLatestToast();
        assertEquals("Saved ok", ((TextView) first.getView().findViewById(R.id.wm_dialog_text)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, first.getDuration());
        // null text gives an empty message and true gives the long duration. Showing it cancels
        // the earlier toast.
        AppTools.showToast(a, null, true);
        Toast second = ShadowToast.getLatestToast();
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("", ((TextView) second.getView().findViewById(R.id.wm_dialog_text)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, second.getDuration());
    }
}
