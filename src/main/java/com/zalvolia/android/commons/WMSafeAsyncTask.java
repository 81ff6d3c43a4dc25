/*
 * Base AsyncTask whose background work never ends in an uncaught exception, because any Throwable
 * becomes the task's result.
 */
package com.zalvolia.android.commons;

import android.os.AsyncTask;
import android.os.Build;

abstract public class WMSafeAsyncTask extends AsyncTask<Object, Object, Object> {
    public Object executeAsync(Object... aParams) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
        } else {
            return super.execute(aParams);
        }
    }


    @Override
    protected Object doInBackground(Object... aObjects) {
        try {
            return doSafeInBackground(aObjects);
        } catch (Throwable x) {
            x.printStackTrace();
            return x;
        }
    }

    abstract protected Object doSafeInBackground(Object... aObjects);
}
