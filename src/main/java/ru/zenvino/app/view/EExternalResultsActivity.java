/*
 * Shows a response code in large, spaced-out form, together with the challenge and, when both are
 * given, the wallet and amount. All of these values come from intent extras. Tapping the code
 * copies the unspaced response to the clipboard and closes the screen, and tapping the title only
 * closes it. When auto-close is enabled, a background thread counts down the configured timeout on
 * a progress bar and then closes the screen as if the title had been tapped.
 */
package ru.zenvino.app.view;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalvolia.android.commons.AppTools;

import ru.zenvino.R;
import ru.zenvino.app.EQuitBroadcastReceiver;
import ru.zenvino.util.EnumPrefs;

public class EExternalResultsActivity extends SherlockActivity implements Runnable, View.OnClickListener {

    /**
     * Intent extra keys: callers put the response, challenge, purse, amount and a boolean
     * clipboard flag under these names.
     */
    public final static String EXTRA_RESPONSE = "rr.rr";
    public final static String EXTRA_CHALLENGE = "rr.ch";
    public final static String EXTRA_PURSE = "rr.purse";
    public final static String EXTRA_AMOUNT = "rr.am";
    public final static String EXTRA_CLIPBOARD_SUPPORT = "rr.cp";

    private EQuitBroadcastReceiver quitReceiver;
    private long displayTime;
    private TextView responseCode;
    private TextView purse;
    private TextView challenge;
    private TextView amount;
    private View title;
    private View titleRoot;
    private ProgressBar progressBar;
    private String originalResponse;
    /**
     * Seconds remaining in the auto-close countdown. The worker thread writes it, and the posted
     * UI runnables read it when they run.
     */
    private int countdownValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_external_results);
        initUI();
        loadData();

        registerReceiver(quitReceiver = new EQuitBroadcastReceiver(this), new IntentFilter(EQuitBroadcastReceiver.ACTION_QUIT));
    }

    public void setMessage(String code, String challenge, String purse, String amount) {
        // The displayed code is the spaced version. The raw value is kept in `originalResponse`
        // for copying.
        this.responseCode.setText(beatify(code));
        this.challenge.setText(getString(R.string.toast_challenge, challenge));
        // Purse and amount are shown only as a pair: if either is empty, both lines are hidden.
        if (!TextUtils.isEmpty(purse) && !TextUtils.isEmpty(amount)) {
            this.purse.setVisibility(View.VISIBLE);
            this.purse.setText(getString(R.string.toast_wallet, purse));

            this.amount.setVisibility(View.VISIBLE);
            this.amount.setText(getString(R.string.toast_amount, amount));
        } else {
            this.purse.setVisibility(View.GONE);
            this.amount.setVisibility(View.GONE);
        }
        // The progress bar's maximum is the timeout in seconds, matching the countdown values set
        // in `run`.
        progressBar.setVisibility(EnumPrefs.isAutoCloseEnabled(this) ? View.VISIBLE : View.GONE);
        if (EnumPrefs.isAutoCloseEnabled(this)) {
            progressBar.setMax(EnumPrefs.getAutocloseTimeout(this));
        }
    }

    private void loadData() {
        originalResponse = getIntent().getStringExtra(EXTRA_RESPONSE);
        String challenge = getIntent().getStringExtra(EXTRA_CHALLENGE);
        String amount = getIntent().getStringExtra(EXTRA_AMOUNT);
        String purse = getIntent().getStringExtra(EXTRA_PURSE);
        // The copy icon is drawn to the right of the code only when the caller says clipboard
        // copying is supported.
        if (getIntent().getBooleanExtra(EXTRA_CLIPBOARD_SUPPORT, false)) {
            responseCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_enum_copy, 0);
        }

        setMessage(originalResponse, challenge, purse, amount);
        // The countdown thread starts only after `setMessage` has set the progress bar's maximum.
        startTimer();
        displayTime = System.currentTimeMillis();
    }

    /**
     * Puts a single space between characters and none at either end, e.g. "1234" becomes "1 2 3
     * 4".
     */
    private String beatify(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i != text.length() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    private void startTimer() {
        if (EnumPrefs.isAutoCloseEnabled(this)) {
            // A new thread is started per screen. It is used as its own `Runnable`, so `run()`
            // below does the countdown.
            new Thread(this).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        displayTime = 0;
        super.onPause();
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        responseCode = (TextView) findViewById(R.id.response_code);
        challenge = (TextView) findViewById(R.id.challenge);
        purse = (TextView) findViewById(R.id.purse);
        amount = (TextView) findViewById(R.id.amount);

        title = findViewById(R.id.title);
        titleRoot = findViewById(R.id.response_code_root);

        progressBar.setVisibility(EnumPrefs.isAutoCloseEnabled(this) ? View.VISIBLE : View.GONE);

        title.setOnClickListener(this);
        titleRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the code area copies, and it vibrates for 80 ms if tap vibration is enabled. Every
        // click, including the one sent when the countdown ends, closes the screen.
        if (titleRoot.equals(view)) {
            AppTools.copyToClipboard(this, originalResponse, null);
            if (EnumPrefs.isVibrateOnTap(this)) {
                AppTools.vibrate(this, 80L);
            }
        }

        finish();
    }

    @Override
    public void run() {
        // The setting is checked again inside the thread before counting down.
        if (EnumPrefs.isAutoCloseEnabled(this)) {
            countdownValue = EnumPrefs.getAutocloseTimeout(this);
            // Counts from the timeout down to 0 inclusive. It sleeps a second per step above zero
            // and 100 ms at zero. For a timeout of 5, the bar shows 5, 4, 3, 2, 1, 0 and the
            // screen closes after about 5.1 s.
            while (countdownValue >= 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The update is posted to the UI thread because views may only be touched
                        // there. It reads the shared counter when it runs, which may be after the
                        // worker has moved on.
                        progressBar.setProgress(countdownValue);
                    }
                });

                try {
                    Thread.sleep(countdownValue > 0 ? 1000 : 100);
                } catch (InterruptedException e) {
                    ;
                }

                countdownValue--;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clicking `title` rather than `titleRoot` closes the screen without copying.
                    onClick(title);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }
}
