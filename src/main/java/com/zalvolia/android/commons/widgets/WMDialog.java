/*
 * Shows a modal message dialog and reports the user's choice to an OnDialogResultListener. A
 * WMDialogOverlay.DialogType sets its look: icon, background, visible buttons and an optional text
 * field. The constructor inflates the layout, wires the buttons to onClick and the cancel path,
 * then applies the first type; setType can be called again to restyle the dialog before it is
 * shown. showDialog stores the listener and shows the window. Each button click calls at most one
 * listener method and then dismisses, while back-press or an outside touch goes through the cancel
 * listener instead.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class WMDialog extends Dialog implements View.OnClickListener {

    private ImageView dialogIcon;
    private TextView dialogText;
    private TextView dialogTitle;
    private Button btnOK;
    private Button btnYes;
    private Button btnNo;
    private Button btnCancel;
    /**
     * Set by showDialog and read by both onClick and the cancel listener; while it is null, clicks
     * and cancels only close the dialog.
     */
    private OnDialogResultListener listener;
    private EditText inputField;
    /**
     * Last type passed to setType; the cancel listener reads it at cancel time to choose between
     * actionOk and actionNo.
     */
    private WMDialogOverlay.DialogType type;
    private View root;

    public WMDialog(Context ctx, WMDialogOverlay.DialogType type) {
        super(ctx, R.style.WM_DialogTheme);
        setCancelable(true);
        setContentView(R.layout.wm_dialog_question);
        // initUI must run before setType, because setType writes to the views that initUI looks
        // up.
        initUI();
        setType(type);
    }


    private void initUI() {
        inputField = (EditText) findViewById(R.id.wm_dialog_input);
        btnOK = (Button) findViewById(R.id.wm_dialog_button_ok);
        btnNo = (Button) findViewById(R.id.wm_dialog_button_no);
        btnCancel = (Button) findViewById(R.id.wm_dialog_button_cancel);
        btnYes = (Button) findViewById(R.id.wm_dialog_button_yes);
        dialogIcon = (ImageView) findViewById(R.id.wm_dialog_icon);
        dialogText = (TextView) findViewById(R.id.wm_dialog_text);
        dialogTitle = (TextView) findViewById(R.id.wm_dialog_title);
        root = findViewById(R.id.root);
        btnOK.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Back-press or a touch outside the dialog cancels it without going through onClick; an
        // OK-type dialog reports that as actionOk, and every other type reports it as actionNo.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    // This reads the field, not a captured value, so a later setType changes what
                    // a cancel reports.
                    if (type == WMDialogOverlay.DialogType.OK){
                        listener.actionOk();
                    }else {
                        listener.actionNo();
                    }
                }

            }
        });
        this.setCanceledOnTouchOutside(true);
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

    /**
     * Null or empty text leaves the previous message in place. Each newline becomes <br/> before
     * HTML parsing, which would otherwise fold it into a space; for example "Saved\nRetry?" shows
     * on two lines.
     */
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
     * Every call resets the title to the same fixed text; each listed case then sets icon,
     * buttons, text field and background together, so the new type replaces the look of the old
     * one.
     */
    public void setType(WMDialogOverlay.DialogType t) {
        this.type = t;
        dialogTitle.setText("My ZalvoLia");
        switch (t) {
            case ERROR:
                setIcon(R.drawable.dialog_icon_error);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_red);
                break;
            case INFO:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case INPUT:
                setIcon(R.drawable.dialog_icon_info);
                // INPUT is the only type that shows the text field and the Cancel button; Cancel
                // reports actionNo.
                setDialogButtons(true, false, false, true);
                setInputFieldVisible(true);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case QUESTION:
                setIcon(R.drawable.dialog_icon_question);
                setDialogButtons(false, true, true);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case INFO_QUESTION:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(false, true, true);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case WARNING:
                setIcon(R.drawable.dialog_icon_warning);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_yellow);
                break;
            case OK:
                setIcon(R.drawable.dialog_icon_ok);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            // The bubble types here use the same drawables as their plain counterparts.
            case ERROR_BUBBLE:
                setIcon(R.drawable.dialog_icon_error);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_red);
                break;
            case INFO_BUBBLE:
                setIcon(R.drawable.dialog_icon_info);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case QUESTION_BUBBLE:
                setIcon(R.drawable.dialog_icon_question);
                setDialogButtons(false, true, true);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            case WARNING_BUBBLE:
                setIcon(R.drawable.dialog_icon_warning);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_yellow);
                break;
            case OK_BUBBLE:
                setIcon(R.drawable.dialog_icon_ok);
                setDialogButtons(true, false, false);
                setInputFieldVisible(false);
                root.setBackgroundResource(R.drawable.dialog_blue);
                break;
            // ERROR_BUBBLE_1 and WARNING_BUBBLE_1 land here and keep the previous icon, buttons
            // and background.
            default:
                break;
        }
    }

    private void setInputFieldVisible(boolean visible) {
        inputField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void showDialog(OnDialogResultListener listener) {
        this.listener = listener;
        show();
    }

    /**
     * Restyles, sets the message and shows the dialog in one call; an empty text keeps whatever
     * message was set before.
     */
    public void showDialog(WMDialogOverlay.DialogType type, final String text, OnDialogResultListener listener) {
        setType(type);
        setMessage(text);
        showDialog(listener);
    }

    @Override
    public void onClick(View view) {
        // With the text field shown, OK or Yes delivers the typed text through actionInputReceived
        // instead of actionOk or actionYes.
        int id = view.getId();
        if (listener != null) {
            if (id == R.id.wm_dialog_button_no || id == R.id.wm_dialog_button_cancel) {
                listener.actionNo();
            } else if (id == R.id.wm_dialog_button_ok) {
                if (inputField.getVisibility() == View.VISIBLE) {
                    listener.actionInputReceived(inputField.getText().toString());
                } else {
                    listener.actionOk();
                }
            } else if (id == R.id.wm_dialog_button_yes) {
                if (inputField.getVisibility() == View.VISIBLE) {
                    listener.actionInputReceived(inputField.getText().toString());
                } else {
                    listener.actionYes();
                }
            } else if (id == R.id.wm_dialog_text) {
                if (btnOK.getVisibility() == View.VISIBLE) {
                    listener.actionOk();
                }
            }
        }
        // Runs even with no listener and only after the callback returns, so the callback runs
        // while the dialog is still on screen.
        dismiss();
    }

    /**
     * A null default becomes an empty field; a non-empty default is fully selected so typing
     * replaces it.
     */
    public void setInputField(String hint, String defaultValue) {
        inputField.setHint(hint);
        inputField.setText((defaultValue == null ? "" : defaultValue));
        if (!TextUtils.isEmpty(defaultValue)) inputField.selectAll();
    }

    /**
     * Gets one call per button click or cancel, never more than one for a single action.
     */
    public interface OnDialogResultListener {
        void actionNo();

        void actionOk();

        void actionYes();

        void actionInputReceived(String newValue);
    }
}
