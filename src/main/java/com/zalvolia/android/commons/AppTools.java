/*
 * Static helpers for an Android app: opening links, reading text assets, showing messages and
 * toasts, running work off the UI thread, checking network and roaming state, starting SMS, e-mail
 * and call intents, showing input and yes/no dialogs, and estimating screen size. When the context
 * is a WMAbstractActivity, the message helpers route to its own action dialog; for any other
 * context they fall back to a plain AlertDialog or Toast. The network checks are chained:
 * getNetworkStatus calls isConnected, which calls isAirplaneModeOn, which calls isConnectedToWifi.
 * Two public static flags are shared state that short-circuit the Wi-Fi, roaming and data-roaming
 * checks.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvolia.android.commons.view.WMAbstractActivity;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;
import com.zalvolia.android.commons.widgets.WMToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class AppTools {
    /**
     * When true, isConnectedToWifi reports false, isInRoaming reports true and
     * isDataRoamingEnabled returns inSimulatedRoamingDataEnabled, none of them querying the
     * system; isAirplaneModeon therefore always falls through to reading the airplane setting.
     */
    public static boolean inSimulatedRoaming = false;
    /**
     * Read only while inSimulatedRoaming is true, as the answer isDataRoamingEnabled gives then.
     */
    public static boolean inSimulatedRoamingDataEnabled = true;


    static public void openInternetAddress(Context ctx, String address) {
        // Any string is parsed as a URI and handed to whatever activity handles ACTION_VIEW; if
        // none does, startActivity throws ActivityNotFoundException to the caller.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(address)));
    }

    /**
     * Reads a whole asset as UTF-8 text in 1024-char chunks; on an IOException the trace is
     * printed and whatever was read so far is returned, so a missing asset yields an empty string
     * rather than an exception.
     */
    static public String getTextFileFromAssets(Context ctx, String filename) {
        StringBuffer sb = new StringBuffer("");

        char[] buff = new char[1024];
        int read;
        Reader r = null;

        try {
            r = new InputStreamReader(ctx.getResources().getAssets().open(filename), "utf-8");
            while ((read = r.read(buff)) > 0) {
                sb.append(buff, 0, read);
            }

        } catch (IOException iex) {
            iex.printStackTrace();

        } finally {
            // If open failed, r is still null and close throws; catching Throwable here lets the
            // method still return its text.
            try {
                r.close();
            } catch (Throwable t) {
            }
        }

        return sb.toString();
    }

    static public void showErrorMessage(Context ctx, String message) {
        // Null, empty or whitespace-only messages are dropped, so no blank dialog is shown.
        if (message == null || TextUtils.isEmpty(message.trim())) return;

        // Activities of the app's base class show their own ERROR overlay; any other context gets
        // a system AlertDialog, which needs a context able to host a window.
        if (ctx instanceof WMAbstractActivity) {
            ((WMAbstractActivity) ctx).showActionDialog(WMDialogOverlay.DialogType.ERROR, message);
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
            ad.setTitle("WM Error");
            ad.setIcon(null);
            ad.setMessage(message);
            // A null listener means the button only dismisses the dialog.
            ad.setPositiveButton("Close", null);
            ad.show();
        }
    }

    static public void showInfoMessage(Context ctx, String message) {
        // Same blank-message guard and routing as showErrorMessage, but with the INFO dialog type
        // and an OK button.
        if (message == null || TextUtils.isEmpty(message.trim())) return;

        if (ctx instanceof WMAbstractActivity) {
            ((WMAbstractActivity) ctx).showActionDialog(WMDialogOverlay.DialogType.INFO, message);
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
            ad.setTitle("My ZalvoLia");
            ad.setIcon(null);
            ad.setMessage(message);
            ad.setPositiveButton("OK", null);
            ad.show();
        }
    }

    static public void showNotification(Context ctx, String message, boolean longOne) {
        // Unlike the two message helpers, this one has no blank-message check, and longOne only
        // affects the Toast path; the overlay dialog is shown regardless of it.
        if (ctx instanceof WMAbstractActivity) {
            ((WMAbstractActivity) ctx).showActionDialog(WMDialogOverlay.DialogType.OK, message);
        } else {
            Toast toast = Toast.makeText(ctx, message, longOne ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    static public void showToast(Context ctx, String message, boolean notifySystem) {
        // notifySystem is passed straight through to WMToast.showToast.
        WMToast toast = new WMToast(ctx);
        toast.setMessage(message);
        toast.showToast(notifySystem);
    }

    /**
     * Shows the same toast as showToast about one second later: the sleep runs in doInBackground
     * and the toast is created in onPostExecute once the wait is over.
     */
    static public void showToastDelayed(final Context ctx, final String message, final boolean notifySystem) {
        WMAsyncTask task = new WMAsyncTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    // An interrupt only cuts the wait short; the toast is still shown.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return true;
            }

            @Override
            protected void onPostExecute(Object o) {
                WMToast toast = new WMToast(ctx);
                toast.setMessage(message);
                toast.showToast(notifySystem);
            }
        };

        task.executeAsync();
    }

    /**
     * Shows a busy message, runs operation.run() on a new plain thread, then returns to the UI
     * thread through runOnUiThread to hide the busy message and call exactly one of
     * operationFailed or operationDone.
     */
    static public void performBackgroundUIOperation(final WMAbstractActivity ctx, final BackgroundUIOPeration operation) {
        // Falls back to the generic please-wait string when the operation supplies no details; the
        // operation's title is not used for this text.
        if (operation.getOperationDetails() != null) {
            ctx.showBusyMessage(operation.getOperationDetails());
        } else {
            ctx.showBusyMessage(R.string.please_wait);
        }

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                // Catching Throwable rather than Exception means Errors thrown by run() also reach
                // operationFailed instead of ending the thread with no callback.
                Throwable err = null;
                Object result = null;
                boolean error = false;

                try {
                    result = operation.run();
                } catch (Throwable throwable) {
                    error = true;
                    err = throwable;
                }

                if (error) {
                    // Copied into final locals because the anonymous Runnable can only capture
                    // effectively final variables, and err and result are reassigned above.
                    final Throwable finalError = err;
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The busy message is hidden on both paths, so it never outlives the
                            // operation.
                            ctx.hideBusyMessage();
                            operation.operationFailed(finalError);
                        }
                    });
                } else {
                    final Object finalResult = result;
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ctx.hideBusyMessage();
                            operation.operationDone(finalResult);
                        }
                    });
                }
            }
        });
        th.start();

    }

    /**
     * Same run, failed and done contract as performBackgroundUIOperation, but with no busy
     * message; both callbacks run on the worker thread itself, so they must not touch views
     * directly.
     */
    static public void performSilentBackgroundUIOperation(final Context ctx, final BackgroundUIOPeration operation) {
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                Throwable err = null;
                Object result = null;
                boolean error = false;

                try {
                    result = operation.run();
                } catch (Throwable throwable) {
                    error = true;
                    err = throwable;
                }

                if (error) {
                    operation.operationFailed(err);
                } else {
                    operation.operationDone(result);
                }
            }
        });
        th.start();

    }

    /**
     * Needs the VIBRATE permission; duration is in milliseconds.
     */
    static public void vibrate(final Context ctx, long duration) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    static public void vibrate(final Context ctx) {
        // Default short 60 ms buzz.
        vibrate(ctx, 60);
    }


    /**
     * Contract shared by both background runners: run() executes on a worker thread, and either
     * its return value or the Throwable it throws goes to exactly one of operationDone or
     * operationFailed; a null getOperationDetails selects the default busy text.
     */
    public interface BackgroundUIOPeration {
        Object run() throws Throwable;

        void operationFailed(Throwable err);

        void operationDone(Object result);

        String getOperationTitle();

        String getOperationDetails();
    }

    public static WMNetworkState getNetworkStatus(Context ctx) {
        return AppTools.discoverCurrentNetworkStatus(ctx);
    }

    /**
     * Yields DOWN when isConnected reports no link, otherwise UP.
     */
    private static WMNetworkState discoverCurrentNetworkStatus(Context ctx) {
        WMNetworkState state = null;

        if (!isConnected(ctx)) {
            state = WMNetworkState.DOWN;
        } else {
            try {
                state = WMNetworkState.UP;
            } catch (Throwable err) { // for example, if we're connected via Wi-Fi, but wi-fi needs authorization
                state = isConnectedToWifi(ctx) ? WMNetworkState.WIFIAUTH : WMNetworkState.PARTIAL;
            }
        }
        return state;
    }


    private static boolean isWifiAuthorizationRequired() throws Throwable {
        return false;
    }

    /**
     * Reads the legacy per-type NetworkInfo for Wi-Fi; a device without Wi-Fi gets null, which
     * counts as not connected.
     */
    public static boolean isConnectedToWifi(Context ctx) {
        if (inSimulatedRoaming) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi != null && wifi.isConnected();
    }


    /**
     * Roaming is only checked when Wi-Fi is not connected; the mobile NetworkInfo is null on
     * devices without mobile data, and the catch turns the resulting exception into false.
     */
    public static boolean isInRoaming(Context ctx) {
        if (inSimulatedRoaming) {
            return true;
        }
        boolean isRoaming = false;
        if (!AppTools.isConnectedToWifi(ctx)) {
            try {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nwi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                isRoaming = nwi.isRoaming();
            } catch (Throwable err) {
            }
        }
        return isRoaming;
    }

    /**
     * Counts as connected when airplane mode is off and either Wi-Fi or mobile reports
     * isConnected; a null NetworkInfo counts as down. Example: Wi-Fi null and mobile connected
     * gives true. If the state can't be read at all, the catch below answers true.
     */
    public static boolean isConnected(Context ctx) {
        if (isAirplaneModeOn(ctx)) return false;

        NetworkInfo wifi = null;
        NetworkInfo mobile = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((wifi == null || !wifi.isConnected()) && (mobile == null || !mobile.isConnected()))
                return false;
            else {
                return true;
            }
        } catch (Throwable err) {
            return true; // assume connected if the state can't be read
        }
    }

    /**
     * A connected Wi-Fi overrides the airplane setting, so a device on Wi-Fi with airplane mode on
     * still counts as online; otherwise the AIRPLANE_MODE_ON setting is read with a default of 0,
     * so a missing setting counts as off.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn(Context context) {
        if (isConnectedToWifi(context)) return false;

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0
                :
                Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        // True only for UP, so DOWN and every other state count as unavailable.
        return getNetworkStatus(ctx) == WMNetworkState.UP;
    }

    /**
     * Prints the current thread's stack trace to standard error without throwing.
     */
    public static void dumpStack() {
        Thread.dumpStack();
    }

    /**
     * Uses the old android.text.ClipboardManager, which stores plain text only; the toast is shown
     * only when infoMessage is non-empty, so passing null or an empty message copies silently.
     */
    public static void copyToClipboard(final WMAbstractActivity ctx, String text, String infoMessage) {
        android.text.ClipboardManager clip = (android.text.ClipboardManager) ctx.getSystemService(ctx.CLIPBOARD_SERVICE);
        clip.setText(text);
        if (!TextUtils.isEmpty(infoMessage)) {
            AppTools.showToast(ctx, TextUtils.isEmpty(infoMessage) ?
                    ctx.getString(R.string.copy_to_clipboard_ok) : infoMessage, false);
        }
    }

    /**
     * Behaves the same as the WMAbstractActivity overload but accepts any Context; Java picks the
     * other overload when the argument's static type is WMAbstractActivity.
     */
    public static void copyToClipboard(final Context ctx, String text, String infoMessage) {
        android.text.ClipboardManager clip = (android.text.ClipboardManager) ctx.getSystemService(ctx.CLIPBOARD_SERVICE);
        clip.setText(text);
        if (!TextUtils.isEmpty(infoMessage)) {
            AppTools.showToast(ctx, TextUtils.isEmpty(infoMessage) ?
                    ctx.getString(R.string.copy_to_clipboard_ok) : infoMessage, false);
        }
    }

    /**
     * Opens the messaging app through the MMS/SMS directory MIME type, with the text prefilled in
     * the sms_body extra; no recipient is set, and if no app handles it, ActivityNotFoundException
     * reaches the caller.
     */
    public static void sendViaSMS(Context ctx, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", message);
        sendIntent.setType("vnd.android-dir/mms-sms");
        ctx.startActivity(sendIntent);

    }

    public static void sendViaEmail(Context ctx, String emailAddress, String content) {
        // Delegates with a null subject, which the four-argument overload leaves out.
        sendViaEmail(ctx, emailAddress, null, content);
    }

    /**
     * An empty address or subject is left out of the intent rather than sent blank; the chooser
     * lets the user pick the app, and only ActivityNotFoundException is caught and reported
     * through showNotification.
     */
    public static void sendViaEmail(Context ctx, String emailAddress, String title, String content) {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");

        i.putExtra(android.content.Intent.EXTRA_TEXT, content);
        if (!TextUtils.isEmpty(emailAddress)) {
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }
        if (!TextUtils.isEmpty(title)) {
            i.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        try {
            ctx.startActivity(Intent.createChooser(i, ctx.getString(R.string.send_mail_via)));

        } catch (ActivityNotFoundException ex) {
            AppTools.showNotification(ctx, "There are no email clients installed.", false);
        }
    }

    public static void sendViaEmail(Context ctx, File attach, String emailAddress, String title, String content) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Uri uri = Uri.parse("file://" + attach.getAbsolutePath());
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(R.string.send)));
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission; any failure, such as a denied
     * permission or no dialer, is shown as an error dialog with the exception's message.
     */
    public static void call(WMAbstractActivity ctx, String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+number));
            ctx.startActivity(callIntent);
        } catch (Throwable err) {
            ctx.showActionDialog(WMDialogOverlay.DialogType.ERROR, err.getMessage());
        }
    }

    /**
     * defValue is only shown as a hint and is never returned for an empty field; a non-empty text
     * is prefilled and fully selected, so typing replaces it.
     */
    public static void showInputDialog(final Context ctx,
                                       String title, String text,
                                       String defValue, boolean numeric,
                                       final InputDialogResultListener listener) {
        final EditText input = new EditText(ctx);
        input.setHint(defValue);
        input.setBackgroundResource(R.drawable.edit_text_selector);

        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            input.selectAll();
        }
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable value = input.getText();
                        // The listener may be null; the dialog is dismissed either way.
                        if (listener != null) {
                            listener.userInputReceived(value.toString());
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            listener.userInputRejected();
                        }
                        dialog.dismiss();
                    }
                }).show();

      // showSoftInput runs in onPostExecute, once the 500 ms wait has passed and the dialog's view
      // is in place.
      new AsyncTask() { // that's to show keyboard with a bit of delay
          @Override
          protected Object doInBackground(Object... objects) {
              try {
                  Thread.sleep(500);
              } catch (InterruptedException e) {
              }
              return null;
          }

          @Override
          protected void onPostExecute(Object o) {
              InputMethodManager mgr = (InputMethodManager) ctx
                      .getSystemService(Context.INPUT_METHOD_SERVICE);
              mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
          }
      }.execute();
    }

    /**
     * Callbacks for showInputDialog: userInputReceived gets the field's text, possibly empty, on
     * OK, and userInputRejected fires on Cancel.
     */
    public interface InputDialogResultListener {
        public void userInputReceived(String value);

        public void userInputRejected();
    }

    public interface YesNoMessageDialogResult {
        void positiveAnswer();

        void negativeAnswer();
    }

    /**
     * A null title falls back to a fixed default, and "" + text turns a null text into the string
     * "null"; result must be non-null, since both buttons call it unchecked, and dismissing with
     * Back calls neither callback.
     */
    public static void showYesNoMessage(Context ctx, String title, String text, final YesNoMessageDialogResult result) {
        AlertDialog.Builder msgDialog = new AlertDialog.Builder(ctx);
        msgDialog.setTitle(title == null ? "WMTransfer" : title);
        msgDialog.setIcon(null);
        msgDialog.setMessage("" + text);
        msgDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.positiveAnswer();
            }
        });
        msgDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.negativeAnswer();
            }
        });
        msgDialog.show();

    }


    /**
     * Locks portrait only on releases before Honeycomb; on newer releases the orientation is left
     * alone whatever the screen size.
     */
    public static void forcePortraitForNonTablets(Activity ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sends the user to the launcher without finishing the current activity.
     */
    public static void goHome(Context ctx) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ctx.startActivity(intent);
    }

    static public boolean doesSupportCamera(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    static public boolean doesSupportTelephone(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    static public boolean doesSupportLocations(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /**
     * Estimates the diagonal in inches as pixels divided by densityDpi; 6.8 inches or more counts
     * as a tablet. Example: 800x1280 at 213 dpi gives 3.76 by 6.01 inches, a diagonal of about
     * 7.09, so true.
     */
    static public boolean isTablet(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int hpixels = metrics.heightPixels;
        int wpixels = metrics.widthPixels;

        int density = metrics.densityDpi;

        double h = (double) hpixels / density;
        double w = (double) wpixels / density;

        double diagonal = Math.sqrt(h * h + w * w);

        return (diagonal >= 6.8);
    }

    /**
     * Same diagonal estimate with a 3.6-inch threshold, so every screen that isTablet accepts
     * passes here too. Example: 480x800 at 240 dpi gives 2.0 by 3.33 inches, a diagonal of about
     * 3.89, so true.
     */
    static public boolean isLargeScreenPhone(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int hpixels = metrics.heightPixels;
        int wpixels = metrics.widthPixels;

        int density = metrics.densityDpi;

        double h = (double) hpixels / density;
        double w = (double) wpixels / density;

        double diagonal = Math.sqrt(h * h + w * w);

        return (diagonal >= 3.6);
    }



    /**
     * Reads the global data-roaming setting, which is 1 when enabled; a missing setting throws
     * SettingNotFoundException, which is printed and treated as disabled.
     */
    @SuppressWarnings("deprecation")
    static public boolean isDataRoamingEnabled(Context ctx) {
        if (inSimulatedRoaming) {
            return inSimulatedRoamingDataEnabled;
        }
        ContentResolver cr = ctx.getContentResolver();
        boolean res = false;
        try {
            res = (Settings.Secure.getInt(cr, Settings.Secure.DATA_ROAMING) == 1);
        } catch (Throwable err) {
            err.printStackTrace();
            res = false;
        }
        return res;
    }



}
