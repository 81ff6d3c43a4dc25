/*
 * Runs a subclass's work on a new inner AsyncTask that forwards each callback back to this object,
 * so every executeAsync call starts a fresh task. Newer platforms run it on the thread pool so
 * tasks run in parallel; older ones use plain execute.
 */
package com.zalvolia.android.commons;

import android.os.AsyncTask;
import android.os.Build;

public abstract class WMAsyncTask extends AsyncTask {
	public AsyncTask executeAsync(Object... aParams){
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... aArg0) {
				// Waits 150 ms before the work; an interrupt only cuts the wait short.
				try{Thread.sleep(150);}catch (Throwable err){}
				return WMAsyncTask.this.doInBackground(aArg0);
			}
			@Override
			protected void onPreExecute() {
				WMAsyncTask.this.onPreExecute();
			}
			@Override
			protected void onPostExecute(Object result) {
				WMAsyncTask.this.onPostExecute(result);
			}
			@Override
			protected void onProgressUpdate(Object... values) {
				WMAsyncTask.this.onProgressUpdate(values);
			}
			@Override
			protected void onCancelled(Object o) {
				WMAsyncTask.this.onCancelled(o);
			}
			@Override
			protected void onCancelled() {
				WMAsyncTask.this.onCancelled();
			}
			
		};
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
			return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,aParams);
		else
			return task.execute(aParams);
	}
}
