/*
 * A themed dialog with an icon, title, message and up to three buttons, built in its constructor
 * from resource ids. loadButtons makes one button visible and labelled for each id, in order.
 * onClick reports the tapped button's index, from 0 to 2, to the OnDialogResultListener and then
 * dismisses the dialog. Back or a touch outside cancels the dialog, which the cancel listener
 * reports as actionCancel. The listener is set only by showDialog, so if the dialog is shown
 * through plain show, taps only dismiss it.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class WMCustomDialog extends Dialog implements View.OnClickListener {

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private ImageView dialogIcon;
    private TextView dialogText;
    private TextView dialogTitle;
    private View root;

    private OnDialogResultListener listener;

    /**
     * Button labels are given as string resource ids in display order; at most three are
     * supported.
     */
    public WMCustomDialog(Context ctx, int imageResId, int titleStringResId, int messageStringResId, int... buttonsResIds) {
        super(ctx, R.style.WM_DialogTheme);
        setCancelable(true);
        setContentView(R.layout.wm_dialog_custom);
        initUI();
        loadContent(imageResId, titleStringResId, messageStringResId);
        loadButtons(buttonsResIds);
    }

    private void loadButtons(int... buttonsResIds) {
        // The i-th id labels the i-th button. getButtonByNumber returns null from index 3 on, so a
        // fourth id fails at this point.
        for(int i = 0; i<buttonsResIds.length; i++) {
            Button btn = getButtonByNumber(i);
            btn.setVisibility(View.VISIBLE);
            btn.setText(getContext().getString(buttonsResIds[i]));
        }
    }

    private void loadButtons(String... buttonsStrings) {
        for(int i = 0; i<buttonsStrings.length; i++) {
            Button btn = getButtonByNumber(i);
            btn.setVisibility(View.VISIBLE);
            btn.setText(buttonsStrings[i]);
        }
    }

    /**
     * Maps a 0-based index to btn1, btn2 or btn3; any other index gives null.
     */
    private Button getButtonByNumber(int btnNumber) {
        Button btn = null;
        switch (btnNumber) {
            case 0:
                btn = btn1;
                break;
            case 1:
                btn = btn2;
                break;
            case 2:
                btn = btn3;
                break;
        }
        return btn;
    }

    private void loadContent(int imageResId, int titleStringResId, int messageStringResId) {
        dialogTitle.setText(getContext().getString(titleStringResId));
        dialogText.setText(getContext().getString(messageStringResId));
        dialogIcon.setImageResource(imageResId);
    }

    /**
     * Same as the resource-id form, but takes ready-made strings.
     */
    private void loadContent(int imageResId, String title, String message) {
        dialogTitle.setText(title);
        dialogText.setText(message);
        dialogIcon.setImageResource(imageResId);
    }

    private void initUI() {
        btn1 = (Button) findViewById(R.id.wm_dialog_button_1);
        btn2 = (Button) findViewById(R.id.wm_dialog_button_2);
        btn3 = (Button) findViewById(R.id.wm_dialog_button_3);
        dialogIcon = (ImageView) findViewById(R.id.wm_dialog_icon);
        dialogText = (TextView) findViewById(R.id.wm_dialog_text);
        dialogTitle = (TextView) findViewById(R.id.wm_dialog_title);
        root = findViewById(R.id.root);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(listener != null) {
                    listener.actionCancel();
                }
            }
        });

        // Touching outside cancels rather than dismisses, so the touch reaches actionCancel.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the listener before showing, so the first tap is reported.
     */
    public void showDialog(OnDialogResultListener listener) {
        this.listener = listener;
        show();
    }

    @Override
    public void onClick(View view) {
        // dismiss does not fire the cancel listener, so a button tap reports only actionPerformed.
        if(listener != null) {
            if(view == btn1) {
                listener.actionPerformed(0);
            } else if(view == btn2) {
                listener.actionPerformed(1);
            } else if(view == btn3) {
                listener.actionPerformed(2);
            }
        }
        dismiss();
    }

    public static interface OnDialogResultListener {
        public void actionCancel();
        public void actionPerformed(int btnNumber);
    }
}
