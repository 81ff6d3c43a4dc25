package eu.branebex.zxscan;

import android.app.Activity;

/**
 * Hooks the application gives the scanner: it may veto a read code and dress up the capture screen.
 */
public interface ZXUserCallback {

    /** Called with each decoded text; false keeps the scanner running. */
    boolean onCodeRead(String text);

    void onScannerActivityCreated(Activity activity);

    void onScannerActivityResumed(Activity activity);

    void onScannerActivityDestroyed(Activity activity);
}
