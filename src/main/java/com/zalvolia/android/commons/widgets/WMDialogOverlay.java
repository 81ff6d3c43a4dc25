/*
 * Shows a dialog-like panel over the activity's own content instead of in a separate window, and
 * opens or closes it only by switching its visibility. The constructor inflates the layout, adds
 * it to the activity window and hides it; setType and setMessage change its look, and showDialog
 * makes it visible with a fade-in. Two listeners are kept: a persistent one from
 * setOnDialogResultListener and a one-time one from showDialog, which onClick prefers and then
 * clears. A click hides the panel and calls one listener method. For the input type, the field is
 * focused and the soft keyboard raised shortly after showing.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMDialog.OnDialogResultListener;

public class WMDialogOverlay implements View.OnClickListener {

    private ImageView dialogIcon;
    private TextView dialogText;
    private Button btnOK;
    private Button btnYes;
    private Button btnNo;
    private Button btnCancel;
    /**
     * Persistent listener, used whenever no one-time listener is pending.
     */
    private OnDialogResultListener listener;
    private EditText inputField;
    /**
     * Listener for the current showing only; onClick takes it over the persistent one and then
     * sets it to null.
     */
    private OnDialogResultListener oneTimeListener;
    private View dialogBackground;
    private Activity context;
    /**
     * Shown only for ERROR_BUBBLE_1 and WARNING_BUBBLE_1, which is the one way those types differ
     * from ERROR_BUBBLE and WARNING_BUBBLE.
     */
    private View secondButtonMargin;
    private View overlay;
    private DialogType dialogType;


    public WMDialogOverlay(Activity screen) {
        context = screen;
        // Inflated with no parent so the next line can attach it to the window; its size is copied
        // from the window's layout attributes.
        overlay = context.getLayoutInflater().inflate(R.layout.dialog, null);
        context.getWindow().addContentView(overlay, new ViewGroup.LayoutParams(context.getWindow().getAttributes()));
        // Starts hidden, so isVisible reports false until showDialog runs.
        overlay.setVisibility(View.GONE);
        initUI();
    }


    private void initUI() {
        inputField = (EditText) overlay.findViewById(R.id.wm_dialog_input);
        btnOK = (Button) overlay.findViewById(R.id.wm_dialog_button_ok);
        btnNo = (Button) overlay.findViewById(R.id.wm_dialog_button_no);
        btnCancel = (Button) overlay.findViewById(R.id.wm_dialog_button_cancel);
        btnYes = (Button) overlay.findViewById(R.id.wm_dialog_button_yes);
        dialogIcon = (ImageView) overlay.findViewById(R.id.wm_dialog_icon);
        dialogText = (TextView) overlay.findViewById(R.id.wm_dialog_text);
        dialogBackground = overlay.findViewById(R.id.wm_dialog_bg);
        secondButtonMargin = overlay.findViewById(R.id.second_button_buuble_shifter);
        btnOK.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The message text takes clicks too; onClick treats a tap on it as OK while the OK button
        // is shown.
        dialogText.setOnClickListener(this);
    }

    public void setDialogButtons(boolean OK, boolean Yes, boolean No, boolean Cancel) {
        btnOK.setVisibility(OK ? View.VISIBLE : View.GONE);
        btnYes.setVisibility(Yes ? View.VISIBLE : View.GONE);
        btnNo.setVisibility(No ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(Cancel ? View.VISIBLE : View.GONE);
    }

    public void setDialogButtons(boolean OK, boolean Yes, boolean No) {
        setDialogButtons(OK, Yes, No, false);

    }

    public void setOnDialogResultListener(OnDialogResultListener l) {
        listener = l;
    }

    public void setMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            dialogText.setText(Html.fromHtml(text.replaceAll("\\n", "<br/>")));
        }
    }

    /**
     * A resource id of 0 falls back to the info icon.
     */
    public void setIcon(int icon) {
        dialogIcon.setImageResource((icon == 0 ? R.drawable.dialog_icon_info : icon));
    }


    /**
     * Each case sets icon, buttons, background, text field and margin view together, and the
     * bubble types use balloon backgrounds. Call this before showDialog, which checks the text
     * field's visibility only at show time.
     */
    public void setType(DialogType t) {
        dialogType = t;
        switch (t) {
            case ERROR:
                setIcon(R.drawable.dialog_icon_error);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_red);
                setInputFieldVisible(false);
                secondButtonMargin.setVisibility(View.GONE);
                break;
            case INFO:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_blue);
                setInputFieldVisible(false);
                secondButtonMargin.setVisibility(View.GONE);
                break;
            case INPUT:
                setIcon(R.drawable.dialog_icon_info);
                // INPUT shows OK and Cancel with the text field; OK then returns the typed text
                // through actionInputReceived.
                setDialogButtons(true, false, false, true);
                setInputFieldVisible(true);
                setBackground(R.drawable.dialog_blue);
                secondButtonMargin.setVisibility(View.GONE);
                break;
            case QUESTION:
                setIcon(R.drawable.dialog_icon_question);
                setDialogButtons(false, true, true);
                setBackground(R.drawable.dialog_blue);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case INFO_QUESTION:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(false, true, true);
                setBackground(R.drawable.dialog_blue);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case WARNING:
                setIcon(R.drawable.dialog_icon_warning);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_yellow);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case OK:
                setIcon(R.drawable.dialog_icon_ok);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_blue);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case ERROR_BUBBLE:
                setIcon(R.drawable.dialog_icon_error);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_red_balloon);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case ERROR_BUBBLE_1:
                setIcon(R.drawable.dialog_icon_error);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_red_balloon);
                secondButtonMargin.setVisibility(View.VISIBLE);
                setInputFieldVisible(false);
                break;
            case INFO_BUBBLE:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_blue_balloon);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case QUESTION_BUBBLE:
                setIcon(R.drawable.dialog_icon_question);
                setDialogButtons(false, true, true);
                setBackground(R.drawable.dialog_blue_balloon);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case WARNING_BUBBLE:
                setIcon(R.drawable.dialog_icon_warning);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_yellow_balloon);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            case WARNING_BUBBLE_1:
                setIcon(R.drawable.dialog_icon_warning);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_yellow_balloon);
                secondButtonMargin.setVisibility(View.VISIBLE);
                setInputFieldVisible(false);
                break;
            case OK_BUBBLE:
                setIcon(R.drawable.dialog_icon_ok);
                setDialogButtons(true, false, false);
                setBackground(R.drawable.dialog_blue_balloon);
                secondButtonMargin.setVisibility(View.GONE);
                setInputFieldVisible(false);
                break;
            // Every DialogType has its own case, so no enum value reaches this branch.
            default:
                break;
        }
    }

    private void setInputFieldVisible(boolean visible) {
        inputField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setBackground(int res) {
        dialogBackground.setBackgroundResource(res);
    }

    /**
     * Passes no one-time listener, so clicks go to the persistent listener.
     */
    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(DialogType type, final String text, OnDialogResultListener listener) {
        setType(type);
        setMessage(text);
        showDialog(listener);
    }

    /**
     * The one-time listener is replaced even when the panel is already visible; in that case no
     * fade-in runs and the keyboard is not raised again.
     */
    public void showDialog(OnDialogResultListener newListener) {
        this.oneTimeListener = newListener;
        if (overlay.getVisibility() != View.VISIBLE) {
            overlay.setVisibility(View.VISIBLE);
            // Create the animation.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            overlay.startAnimation(animation);
            // The wait of 300 ms runs on a background thread, and onPostExecute then focuses the
            // field and raises the keyboard on the main thread after the fade-in has started. An
            // interrupted sleep just ends the wait early.
            if (inputField.getVisibility() == View.VISIBLE) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        inputField.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                    }
                }.execute();

            }

        }
    }

    /**
     * Does nothing when the panel is already hidden. With the text field shown, it sets the
     * window's soft input mode to always hidden and closes the keyboard before hiding the panel.
     * No fade-out is played.
     */
    public void hideDialog() {
        if (overlay.getVisibility() == View.VISIBLE) {

            if (inputField.getVisibility() == View.VISIBLE) {
                InputMethodManager mgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                context.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mgr.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            }


            overlay.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        OnDialogResultListener listener = null;
        if (this.oneTimeListener != null) listener = this.oneTimeListener;
        else listener = this.listener;
        // Cleared on every click, including ignored message taps, so the next click falls back to
        // the persistent listener, unless the callback shows a new dialog with its own.
        oneTimeListener = null;
        if (listener != null) {
            if (id == R.id.wm_dialog_button_no || id == R.id.wm_dialog_button_cancel) {
                // Hidden before the callback, so a dialog that the callback shows stays up.
                hideDialog();
                listener.actionNo();
            } else if (id == R.id.wm_dialog_button_ok) {
                // hideDialog leaves the text field's visibility and text unchanged, so the check
                // below still sees the INPUT state and reads the typed text.
                hideDialog();
                if (inputField.getVisibility() == View.VISIBLE) {
                    listener.actionInputReceived(inputField.getText().toString());
                } else {
                    listener.actionOk();
                }
            } else if (id == R.id.wm_dialog_button_yes) {
                hideDialog();
                if (inputField.getVisibility() == View.VISIBLE) {
                    listener.actionInputReceived(inputField.getText().toString());
                } else {
                    listener.actionYes();
                }
            } else if (id == R.id.wm_dialog_text) {
                // Question types hide OK, so a tap on their message closes nothing and calls no
                // listener.
                if (btnOK.getVisibility() == View.VISIBLE) {
                    hideDialog();
                    listener.actionOk();
                }
            }
        }
    }

    /**
     * A null default becomes an empty field; a non-empty default is fully selected so typing
     * replaces it.
     */
    public void setInputField(String hint, String defaultValue) {
        inputField.setHint(hint);
        inputField.setText(defaultValue == null ? "" : defaultValue);
        if (!TextUtils.isEmpty(defaultValue)) inputField.selectAll();
    }

    /**
     * Used by both this class and WMDialog; WMDialog styles every value except ERROR_BUBBLE_1 and
     * WARNING_BUBBLE_1.
     */
    public enum DialogType {
        INFO, INFO_BUBBLE, ERROR, ERROR_BUBBLE, ERROR_BUBBLE_1, INFO_QUESTION, QUESTION, QUESTION_BUBBLE, OK, OK_BUBBLE, WARNING, WARNING_BUBBLE, WARNING_BUBBLE_1, INPUT
    }

}
