package com.zalvolia.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.ESettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {

    private final List<String> got = new ArrayList<String>();

    private static WMAbstractActivity settings() throws Exception {
        TestServer.activate(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ESettingsActivity.class).setup().get();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void messageDialogsShowTextAndReportAnswers() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AppTools.showErrorMessage(a, "  ");
        AppTools.showInfoMessage(a, null);
        assertNull(ShadowDialog.getLatestDialog());
        AppTools.showErrorMessage(a, "Broken");
        assertEquals("Broken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        WMAbstractActivity wm = settings();
        AppTools.showErrorMessage(wm, "Broken again");
        WMDialog d = (WMDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Broken again", ((TextView) d.findViewById(R.id.wm_dialog_text)).getText().toString());

        AppTools.YesNoMessageDialogResult yesNo = new AppTools.YesNoMessageDialogResult() {
            public void positiveAnswer() { got.add("yes"); }
            public void negativeAnswer() { got.add("no"); }
        };
        AppTools.showYesNoMessage(a, null, "Delete?", yesNo);
        answer(AlertDialog.BUTTON_POSITIVE);
        AppTools.showYesNoMessage(a, "Q", "Delete?", yesNo);
        answer(AlertDialog.BUTTON_NEGATIVE);

        AppTools.InputDialogResultListener input = new AppTools.InputDialogResultListener() {
            public void userInputReceived(String value) { got.add("input:" + value); }
            public void userInputRejected() { got.add("rejected"); }
        };
        AppTools.showInputDialog(a, "Name", null, "hint", false, input);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Ann");
        answer(AlertDialog.BUTTON_POSITIVE);
        AppTools.showInputDialog(a, "Name", "Old", "hint", false, input);
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Old", field.getText().toString());
        field.setText("");
        answer(AlertDialog.BUTTON_POSITIVE);
        AppTools.showInputDialog(a, "Name", "Old", "hint", false, input);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[yes, no, input:Ann, input:, rejected]", got.toString());
    }

    @Test
    public void busyMessageShowsProgressOverlayAfterItsDelayAndHides() throws Exception {
        final List<Runnable> delays = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable r) { delays.add(r); }
        });
        WMAbstractActivity a = settings();
        assertFalse(a.isBusyMessageVisible());

        a.showBusyMessage("Loading");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        a.hideBusyMessage();
        delays.remove(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isBusyMessageVisible());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        a.showBusyMessage(0);
        assertFalse(a.isBusyMessageVisible());
        delays.remove(0).run();
        ShadowLooper.idleMainLooper();
        TextView text = (TextView) a.findViewById(R.id.wm_progress_message);
        assertTrue(text.isShown());
        assertEquals(a.getString(R.string.please_wait), text.getText().toString());
        a.showBusyMessage("Saving");
        assertEquals("Saving", text.getText().toString());
        assertTrue(delays.isEmpty());

        a.hideBusyMessage();
        assertFalse(text.isShown());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void networkIsMissingWithoutWifiOrMobileLink() throws Exception {
        WMAbstractActivity a = settings();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(a.isNetworkAvailable());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(a.isNetworkAvailable());
    }
}
