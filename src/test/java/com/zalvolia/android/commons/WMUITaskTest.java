/*
 * Robolectric tests of WMUITask running on a settings screen. Task holds its background step on
 * the go latch, so a test can inspect the busy message while work is pending and then count the
 * latch down to let the work finish. Its callbacks store the result, the error and a cancel flag.
 * waitFor pumps the main looper and polls, because callbacks are delivered through the main looper
 * while the test thread waits. The tests cover the busy message, cancellation, how errors are
 * routed, and a task whose screen is already finishing.
 */
package com.zalvolia.android.commons;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.zenvino.TestServer;
import ru.zenvino.app.view.ESettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class WMUITaskTest {

    /**
     * Upper-cases its first parameter once the go latch opens. It throws IllegalArgumentException
     * for a null parameter so the error path can be driven, and onError returns handlesError.
     */
    private static class Task extends WMUITask<String, Void, String> {
        final CountDownLatch go = new CountDownLatch(1);
        final boolean handlesError;
        String result;
        Throwable error;
        volatile boolean cancelled;

        Task(WMAbstractActivity a, boolean handlesError) {
            super(a);
            this.handlesError = handlesError;
        }

        public String onBackgroundOperation(String... params) {
            try {
                // Waits at most ten seconds, so a test that never counts down still ends instead
                // of hanging.
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (params[0] == null) throw new IllegalArgumentException("No input");
            return params[0].toUpperCase();
        }

        public void onSuccess(String r) { result = r; }
        public boolean onError(Throwable th) { error = th; return handlesError; }
        public void onAfterBackgroundOperation() { }
        public void onBeforeBackgroundOperation() { }
        public void onCancel() { cancelled = true; }
    }

    private static WMAbstractActivity settings() throws Exception {
        TestServer.activate(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ESettingsActivity.class).setup().get();
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, before
     * failing.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Opens the latch before starting, so the background step runs straight through, then waits
     * for status FINISHED.
     */
    private static void finish(final Task t, String input) throws Exception {
        t.go.countDown();
        t.executeAsync(input);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return t.getStatus() == AsyncTask.Status.FINISHED; }
        });
    }

    @Test
    public void taskShowsBusyMessageWhileWorkingThenDeliversResult() throws Exception {
        final WMAbstractActivity a = settings();
        final Task t = new Task(a, false);
        t.executeAsync("code");
        // The progress view may appear only after executeAsync returns, so the condition checks
        // that the view exists before asking whether it is visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return a.findViewById(R.id.wm_progress_message) != null && a.isBusyMessageVisible(); }
        });
        assertEquals(a.getString(R.string.please_wait), ((TextView) a.findViewById(R.id.wm_progress_message)).getText().toString());
        assertNull(t.result);
        t.go.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return t.result != null; }
        });
        assertEquals("CODE", t.result);
        assertFalse(a.isBusyMessageVisible());
    }

    @Test
    public void cancelledTaskHidesBusyMessageAndCallsOnCancel() throws Exception {
        final WMAbstractActivity a = settings();
        final Task t = new Task(a, false);
        t.executeAsync("code");
        waitFor(() -> a.findViewById(R.id.wm_progress_message) != null && a.isBusyMessageVisible());
        // The latch is still closed here. The interrupt from cancel(true) ends the await with
        // InterruptedException, which becomes IllegalStateException, so onSuccess never runs.
        t.cancel(true);
        waitFor(() -> t.cancelled);
        assertFalse(a.isBusyMessageVisible());
        assertNull(t.result);
    }

    @Test
    public void errorsGoToOnErrorOrAnErrorDialogAndNothingReachesAFinishingScreen() throws Exception {
        WMAbstractActivity a = settings();
        Task unhandled = new Task(a, false);
        // A null input throws in the background step. Because onError returns false, a WMDialog
        // shows the exception message.
        finish(unhandled, null);
        assertEquals("No input", unhandled.error.getMessage());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof WMDialog && shown.isShowing());
        assertEquals("No input", ((TextView) shown.findViewById(R.id.wm_dialog_text)).getText().toString());
        shown.dismiss();

        Task handled = new Task(a, true);
        finish(handled, null);
        assertTrue(handled.error instanceof IllegalArgumentException);
        // When onError returns true, no new dialog appears, so the latest dialog is still the one
        // dismissed above.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(handled.result);

        // After finish() the screen is finishing, and neither onSuccess nor onError receives
        // anything, even for the valid input "x".
        a.finish();
        Task late = new Task(a, false);
        finish(late, "x");
        assertNull(late.result);
        assertNull(late.error);
    }
}
