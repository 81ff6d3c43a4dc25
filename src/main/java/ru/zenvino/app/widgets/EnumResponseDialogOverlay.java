/*
 * Shows an overlay over the host activity's content with a response code, its challenge and,
 * optionally, a wallet and amount. setMessage fills the views and calls showDialog. showDialog
 * records the show time and, when auto-close is requested, starts a background thread that counts
 * a progress bar down and then asks to close. Clicks and the countdown both go through
 * closeResponseOverlay, which ignores requests made within 1500 ms of showing, notifies the
 * listener and hides. displayTime links the UI thread and the countdown thread: hiding zeroes it
 * and a new showing resets it, which stops an old countdown.
 */
package ru.zenvino.app.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.android.commons.AppTools;

import ru.zenvino.R;
import ru.zenvino.util.EnumPrefs;

public class EnumResponseDialogOverlay implements View.OnClickListener,Runnable
{
    public interface OnEnumDialogResultListener {

        void onEnumResultDialogClosed();
    }

    /**
     * Optional; while null, closing notifies no one.
     */
    private OnEnumDialogResultListener listener;

    private Activity context;
    private View overlay;
    private View root;
    private View titleRoot;
    private TextView challenge;
    private TextView purse;
    private TextView amount;
    private ProgressBar progressBar;
    private TextView responseCode;
    private View title;
    /**
     * Written on the UI thread and read by the countdown thread, hence volatile; 0 means hidden.
     */
    private volatile long displayTime;
    private boolean autoclose;

    /**
     * Current countdown step, decremented by the background thread and read in posted UI
     * runnables.
     */
    private int countdownValue;

    public EnumResponseDialogOverlay(Activity screen)
    {
        this.context = screen;
        // Inflated without a parent and added on top of the window's existing content, sized from
        // the window attributes. It stays hidden until showDialog.
        overlay = this.context.getLayoutInflater().inflate(R.layout.enum_response_overlay, null);
        this.context.getWindow().addContentView(overlay, new ViewGroup.LayoutParams(this.context.getWindow().getAttributes()));
        overlay.setVisibility(View.GONE);
        initUI();
    }

    private void initUI()
    {
        progressBar = (ProgressBar) overlay.findViewById(R.id.progressBar);
        responseCode = (TextView) overlay.findViewById(R.id.response_code);
        challenge = (TextView) overlay.findViewById(R.id.challenge);
        purse = (TextView) overlay.findViewById(R.id.purse);
        amount = (TextView) overlay.findViewById(R.id.amount);
        root = overlay.findViewById(R.id.wm_dialog_bg);

        title = overlay.findViewById(R.id.title);
        titleRoot = overlay.findViewById(R.id.response_code_root);

        // All three regions route to onClick, which decides what a tap does from the view it
        // receives.
        root.setOnClickListener(this);
        titleRoot.setOnClickListener(this);
        overlay.setOnClickListener(this);
    }

    public void setOnDialogResultListener(OnEnumDialogResultListener l)
    {
        listener = l;
    }

    public void setMessage(String code, String challenge, String purse, String amount, boolean closeAfter)
    {
        // The code is shown with spaces between its characters, and onClick strips them again when
        // copying.
        responseCode.setText(beatify(code));
        this.challenge.setText(context.getString(R.string.toast_challenge, challenge));
        // Must be set before showDialog below, which reads it to decide whether to start the
        // countdown.
        autoclose = closeAfter;

        // Wallet and amount rows appear only when both values are non-empty; otherwise both rows
        // are hidden.
        if (!TextUtils.isEmpty(purse) && !TextUtils.isEmpty(amount))
        {
            this.purse.setVisibility(View.VISIBLE);
            this.purse.setText(context.getString(R.string.toast_wallet, purse));
            this.amount.setVisibility(View.VISIBLE);
            this.amount.setText(context.getString(R.string.toast_amount, amount));
        }
        else
        {
            this.purse.setVisibility(View.GONE);
            this.amount.setVisibility(View.GONE);
        }

        progressBar.setVisibility(closeAfter ? View.VISIBLE : View.GONE);
        // The bar's maximum is the configured timeout and its progress is set to the countdown
        // value, so it starts full and empties as seconds pass.
        if (EnumPrefs.isAutoCloseEnabled(context))
        {
            progressBar.setMax(EnumPrefs.getAutocloseTimeout(context));
        }

        showDialog();
    }

    /**
     * Example: "1234567" becomes "1 2 3 4 5 6 7"; no trailing space is added and an empty string
     * stays empty.
     */
    private String beatify(String s)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            b.append(s.charAt(i));
            if (i != s.length() - 1) b.append(" ");
        }

        return b.toString();
    }

    public void showDialog()
    {
        // If already visible, this does nothing, so the show time is kept and no second countdown
        // thread starts.
        if (overlay.getVisibility() != View.VISIBLE)
        {
            displayTime = System.currentTimeMillis();
            overlay.setVisibility(View.VISIBLE);
            if (autoclose) new Thread(this).start();
        }
    }

    public void hideDialog()
    {
        if (overlay.getVisibility() == View.VISIBLE)
        {
            // Zeroing the show time makes a running countdown see a changed value and stop.
            displayTime = 0;
            overlay.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            overlay.startAnimation(animation);
        }
    }

    public boolean isVisible()
    {
        return overlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v)
    {
        // Taps on the overlay itself skip copying and vibration but still request a close. A tap
        // on the code row copies the code with its spaces removed.
        if (overlay != v && responseCode != null && !TextUtils.isEmpty(responseCode.getText()))
        {
            if (v == titleRoot)
                AppTools.copyToClipboard(context, responseCode.getText().toString().replaceAll(" ",""), null);

            if (EnumPrefs.isVibrateOnResponce(context))
                AppTools.vibrate(context, 80);
        }
        // Every tap requests a close, subject to the 1500 ms guard.
        closeResponseOverlay();
    }

    private void closeResponseOverlay()
    {
        // Example: shown at t=10000 ms, a tap at 11200 does nothing and a tap at 11600 closes. The
        // listener is told before the overlay hides.
        if (displayTime + 1500 < System.currentTimeMillis())
        {
            if (listener != null) listener.onEnumResultDialogClosed();
            hideDialog();
        }
    }


    @Override
    public void run()
    {
        // Does nothing when auto-close is turned off in preferences, even if setMessage asked for
        // it.
        if (EnumPrefs.isAutoCloseEnabled(context))
        {
            countdownValue = EnumPrefs.getAutocloseTimeout(context);
            // The showing this thread counts for; a later showing has its own thread.
            final long shownAt = displayTime;

            // Counts from the timeout down to 0 inclusive. A timeout of 5 ticks 5..1 at one second
            // each, then 0 for 100 ms. The loop stops early once the overlay is hidden or shown
            // again.
            while (countdownValue >= 0 && isVisible() && shownAt == displayTime)
            {
                // Views may only be changed on the UI thread, so each progress update is posted
                // there.
                context.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EnumResponseDialogOverlay.this.progressBar.setProgress(countdownValue);
                    }
                });

                try
                {
                    // Interruption cuts a sleep short and is ignored; the loop carries on.
                    Thread.sleep(countdownValue > 0 ? 1000 : 100);
                }
                catch (InterruptedException ex)
                {
                }
                // Decrements only while this showing is still current.
                if (shownAt == displayTime) countdownValue--;
            }

            // Closes only if this showing is still on screen; closeResponseOverlay then applies
            // its 1500 ms guard.
            if (isVisible() && shownAt == displayTime) context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    closeResponseOverlay();
                }
            });
        }
    }
}
