/*
 * Configures the process at startup: it installs a crash reporter and DeployGate, then sets up the
 * scanner helper with a custom layout and sound and registers itself as the helper's callback.
 * Through that callback it customises each scanner activity as it is created. It adds a
 * troubleshooting link and an action bar whose home and back actions cancel the scan. The crash
 * reporter sits in a static field, so checkCrashLogs works only after onCreate has run.
 */
package ru.zenvino;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.deploygate.sdk.DeployGate;
import com.zalvolia.android.commons.ErrorReporter;
import com.zalvolia.android.commons.WMActionBarController;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;

import eu.branebex.zxscan.ZXScanHelper;
import eu.branebex.zxscan.ZXUserCallback;

import ru.zenvino.app.view.QRCodeScannerTroubleshootDialog;
import ru.zenvino.util.EnumPrefs;

public class EnumApplication extends Application implements ZXUserCallback {

	/**
	 * This field is static so that checkCrashLogs can reach it without an application instance. It
	 * is assigned only in initErrorHandler.
	 */
	private static ErrorReporter errorHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		initErrorHandler();

        DeployGate.install(this);

		ZXScanHelper.setUseExternalApplicationIfAvailable(true);
		ZXScanHelper.setBlockCameraRotation(false);
		ZXScanHelper.setCustomScanLayout(R.layout.enum_capture);
		ZXScanHelper.setCustomScanSound(R.raw.ebeep);
		// The scanner helper reports back here, through onCodeRead and the scanner-activity hooks
		// below.
		ZXScanHelper.setUserCallback(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


    /**
     * This relies on errorHandler having been assigned during onCreate.
     */
    public static void checkCrashLogs(final Context ctx)
    {
        errorHandler.checkErrorAndSendMail(ctx);
    }

    private void initErrorHandler()
    {
        errorHandler = new ErrorReporter();
        errorHandler.init(this);
        System.out.println("Initialized e-num crash reporter.");
    }

    @Override
    public boolean onCodeRead(final String text) {
        return true;
    }

    @Override
    public void onScannerActivityCreated(final Activity activity) {

        // The custom scan layout must contain a view with this id; otherwise findViewById returns
        // null and the listener call throws.
        activity.findViewById(R.id.qr_troubles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The activity is started from the Application context rather than from an
                // activity, so Android requires FLAG_ACTIVITY_NEW_TASK. The scanner is then
                // finished so it does not remain underneath.
                startActivity(new Intent(EnumApplication.this, QRCodeScannerTroubleshootDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                activity.finish();
            }
        });

        // The action bar is attached to the scanner's content root. Refresh and search are hidden,
        // and tap vibration follows the user's preference.
        final WMActionBarController ab = new WMActionBarController(activity, activity.findViewById(android.R.id.content));
        ab.setActionBarVisibility(true);
        ab.setActionbarTitle(getString(R.string.qr_code_scanner_title));
        ab.setHomeButtonEnabled(true);
        ab.setHomeButtonNavigatesUp(true, true);
        ab.setRefreshButtonVisibility(false);
        ab.setSearchButtonVisibility(false);
        ab.setVibrateOnTap(EnumPrefs.isVibrateOnTap(this));
        ab.setListener(new WMActionBarController.WMActionBarControllerEventListener() {
            @Override
            public void onPrepareDropDownMenu() {
            }

            @Override
            public void onDropDownMenuSelected(final WMDropDownMenuItem wmDropDownMenuItem) {
            }

            @Override
            public void onSettingsButtonPressed() {
            }

            @Override
            public void onSearchButtonPressed() {
            }

            @Override
            public void onOKButtonClick() {
            }

            @Override
            public void onRefreshButtonPressed() {
            }

            @Override
            public void onHomeButtonPressed() {
                // Home and back both close the scanner with RESULT_CANCELED, so its caller sees a
                // cancelled scan rather than a result.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }

            @Override
            public boolean onHomeButtonLongPressed() {
                return false;
            }

            @Override
            public void onActionBarBackPressed() {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }

            @Override
            public void onTitlePressed() {
            }

            @Override
            public void onUserButton1Clicked() {
            }

            @Override
            public void onUserButton2Clicked() {
            }

        });

    }

    /**
     * The resume and destroy hooks are required by the callback interface but do nothing here.
     */
    @Override
    public void onScannerActivityResumed(final Activity captureActivity) {
        //stub
    }

    @Override
    public void onScannerActivityDestroyed(final Activity captureActivity) {
        //stub
    }
}
