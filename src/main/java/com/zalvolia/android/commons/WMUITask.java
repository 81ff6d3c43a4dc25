/*
 * Runs a background operation for a WMAbstractActivity, shows the activity's busy message if the
 * work takes a while, and routes the outcome to subclass hooks. onPreExecute calls
 * onBeforeBackgroundOperation; doInBackground runs onBackgroundOperation and keeps any Throwable
 * in a field; onPostExecute hides the busy message, calls onAfterBackgroundOperation, then calls
 * onError or onSuccess. Every UI step is skipped once the activity is null or finishing.
 */
package com.zalvolia.android.commons;

import android.os.AsyncTask;
import android.os.Build;

import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WMUITask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private WMAbstractActivity activity;
    /**
     * One-shot timer: it is cancelled when the operation ends, and a cancelled Timer cannot
     * schedule again.
     */
    public Timer busyTimer = new Timer();
    private Throwable error;
    private boolean delayedProgress;

    protected WMUITask(WMAbstractActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Result doInBackground(Params... params) {
        error = null;
        Result rslt = null;

        try {

            // After this 100 ms pause the busy message is scheduled 300 ms later when
            // delayedProgress is set, or 1 ms later otherwise; with the delay, an operation taking
            // under 300 ms finishes and cancels the timer before the message appears.
            Thread.sleep(100);
            busyTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (isActivityAlive()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Dropped once onPostExecute or onCancelled ran.
                                                    if (getStatus() != Status.FINISHED)
                                                        activity.showBusyMessage(R.string.please_wait);
                                                }
                                            });
                                        }
                                    }
                                }, delayedProgress ? 300 : 1
            );

            rslt = onBackgroundOperation(params);
            busyTimer.cancel();
        } catch (Throwable ex) {
            busyTimer.cancel();
            error = ex;
        }

        return rslt;
    }

    @Override
    protected void onPreExecute() {
        onBeforeBackgroundOperation();
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
    }

    @Override
    protected void onPostExecute(Result result) {
        if (isActivityAlive()) {
            activity.hideBusyMessage();
            onAfterBackgroundOperation();

            // onError returns true when it has handled the error itself; otherwise the Throwable's
            // message is shown in an error dialog.
            if (error != null) {
                if (!onError(error)) {
                    activity.showActionDialog(WMDialogOverlay.DialogType.ERROR, error.getMessage());
                }
            } else {
                onSuccess(result);
            }

        }
    }

    @Override
    protected void onCancelled() {
        // As on a finished task, the busy message is hidden only while the activity is alive.
        if (isActivityAlive()) {
            activity.hideBusyMessage();
            onCancel();
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public abstract void onAfterBackgroundOperation();

    public abstract Result onBackgroundOperation(Params... params);

    public abstract void onBeforeBackgroundOperation();

    public abstract void onSuccess(Result result);

    public abstract boolean onError(Throwable th);

    public abstract void onCancel();

    public AsyncTask<Params, Progress, Result> executeAsync(Params... aParams) {
        // From API 12 on, the task goes to the shared thread pool so several tasks can run at
        // once; older releases use plain execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
        } else {
            return execute(aParams);
        }
    }

    /**
     * Must be called before executeAsync, because doInBackground reads the flag when it schedules
     * the busy message.
     */
    public WMUITask delayedProgress(boolean aDalayed) {
        delayedProgress = aDalayed;
        return this;
    }
}
