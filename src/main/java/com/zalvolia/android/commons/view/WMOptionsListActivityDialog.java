/*
 * Shows a list of choices, read from an OptionsSet passed in the launching Intent, as a column of
 * WMItem rows, and returns the chosen one to the caller. onCreate builds the screen in initUI
 * before loadIntent fills the list, so actionsList exists before any rows are added. onNewIntent
 * runs loadIntent again for a new Intent. Each row keeps its Option in its view tag, and
 * actionPerformed reads it back into the RESULT_OK data under Result.SelectedOption. The cancel
 * button, or a finish without a choice, leaves RESULT_CANCELED.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

public class WMOptionsListActivityDialog extends WMAbstractActivity implements View.OnClickListener, WMItem.OnItemClickListener {

    /**
     * Intent extra keys a caller may set: OptionsListDescriptor holds a serialized OptionsSet, and
     * the other two hold plain strings.
     */
    public static final class Extras {
        public static final String OptionsListDescriptor = "options";
        public static final String SubTitle = "subtitle";
        public static final String Title = "title";

    }

    /**
     * Key of the result extra that holds the chosen Option.
     */
    public static final class Result {
        public static final String SelectedOption = "option";
    }

    private LinearLayout actionsList;

    private OptionsSet optionsSet;
    private View btnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_options_list);
        // Default result, so finishing without tapping a row reports cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
        initUI();
        loadIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNetworkStatusIndicator(WMNetworkState.UP);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored Intent first makes loadIntent read the new extras rather than the
        // ones from creation.
        setIntent(intent);
        loadIntent();
    }

    /**
     * Each extra is optional. Without an options extra, the rows already shown stay in place.
     * Without a Title extra, the title set in initUI remains.
     */
    private void loadIntent() {
        if (getIntent().hasExtra(Extras.OptionsListDescriptor)) {
            optionsSet = (OptionsSet) getIntent().getSerializableExtra(Extras.OptionsListDescriptor);
            updateStates();
        }
        if (getIntent().hasExtra(Extras.SubTitle)) {
            setActionbarSubtitle(getIntent().getExtras().getString(Extras.SubTitle));
        }
        if (getIntent().hasExtra(Extras.Title)) {
            setActionbarTitle(getIntent().getExtras().getString(Extras.Title));
        }
    }

    @Override
    public void applySettings() {

    }

    @Override
    public void onSearchButtonPressed() {
        onSearchRequested();
    }

    @Override
    public void onTitlePressed() {

    }

    @Override
    public void onSettingsButtonPressed() {

    }

    @Override
    public void onRefreshButtonPressed() {

    }

    @Override
    public void onHomeButtonPressed() {

    }

    @Override
    public boolean onHomeButtonLongPressed() {
        return false;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPhoneShaked() {

    }


    private void initUI() {


        initWMUI();

        setActionBarVisibility(true);
        setSearchButtonVisibility(false);
        setRefreshButtonVisibility(false);

        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);

        // Initial title, which a Title extra read later in loadIntent replaces.
        setActionbarTitle(getString(R.string.back_button_todo));

        actionsList = (LinearLayout) findViewById(R.id.digiseller_product_buy_list);
        btnCancel = findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(this);
    }

    private void updateStates() {
        // Clearing first keeps a repeated call from onNewIntent from appending to the old rows.
        actionsList.removeAllViews();

        for(Option op : optionsSet.getOptions()) {
            WMItem action = new WMItem(this);

            action.setIcon(op.getIcon());
            action.setTitle(op.getName());
            action.setSubtitle(op.getSubtitle());
            if (!TextUtils.isEmpty(op.getRightTitle())) {
                action.setRightTitle(op.getRightTitle());
                action.setRightTitleBoldMode();
            }
            // A value above zero is treated as a color resource id and resolved. Zero or less
            // leaves the row's default color.
            if (op.getRightTitleColor()>0) {
                action.setRightTitleColor(getResources().getColor(op.getRightTitleColor()));
            }

            action.setRightArrowVisibility(op.isRightArrow());
            action.setTag(op);
            action.setOnActionClickListener(this);

            // Picks the row shape by position: a single option gets SINGLE, and three options get
            // TOP, MIDDLE and BOTTOM. indexOf compares with equals, so an option equal to an
            // earlier one takes that earlier position's style.
            if (optionsSet.getOptions().size()==1) {
                action.setStyle(WMItemDisplayStyle.SINGLE);
            } else if (optionsSet.getOptions().indexOf(op)==0) {
                action.setStyle(WMItemDisplayStyle.TOP);
            } else if (optionsSet.getOptions().indexOf(op)==optionsSet.getOptions().size()-1) {
                action.setStyle(WMItemDisplayStyle.BOTTOM);
            } else {
                action.setStyle(WMItemDisplayStyle.MIDDLE);
            }

            actionsList.addView(action);
        }



    }



    @Override
    public void onClick(View view) {
        // Reports cancel explicitly before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void actionPerformed(WMItem item, boolean rightArrowTapped) {
        Intent data = new Intent();
        data.putExtra(Result.SelectedOption, (Option) item.getTag());
        setResult(RESULT_OK, data);
        finish();
    }
}
