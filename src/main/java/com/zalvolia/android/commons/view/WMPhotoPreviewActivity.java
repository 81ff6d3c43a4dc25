/*
 * Full-screen preview of a photo file, given by path in the launching Intent, with buttons to
 * accept or dismiss it. onCreate wires the views through initUI. loadData runs on every onResume
 * to decode the file into the TouchImageView, and it closes the screen with RESULT_CANCELED when
 * no path extra is present. Accepting returns RESULT_OK with EXTRA_RESULT set to
 * EXTRA_RESULT_ACCEPTED. The home button and the reject button both close with a cancel result.
 */
package com.zalvolia.android.commons.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.WMPhotoUtils;
import com.zalvolia.android.commons.widgets.TouchImageView;

public class WMPhotoPreviewActivity extends WMAbstractActivity {

    /*
    Extras
     */
    public static final String EXTRA_PHOTO_FROM = "photo.from";
    public static final String EXTRA_PHOTO_TITLE = "photo.title";
    public static final String EXTRA_PHOTO_PATH = "photo.path";
    public static final String EXTRA_PHOTO_URL = "photo.url";


    /**
     * Result extra key, and the int values a caller may find under it.
     */
    public static final String EXTRA_RESULT = "photo.action";
    public static final int EXTRA_RESULT_ACCEPTED = 1;
    public static final int EXTRA_RESULT_RETAKE = 2;


    public static final int REQUEST_CODE = 780;

    private TouchImageView imageView;
    private View btnCancel;
    private View btnOk;

    private static final int SWIPE_MIN_DISTANCE = 110;
    private static final int SWIPE_MAX_OFF_PATH = 400;
    private static final int SWIPE_THRESHOLD_VELOCITY = 195;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photoview_activity);
        // Default result, so closing by the reject button or by back reports cancel.
        setResult(RESULT_CANCELED);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNetworkStatusIndicator(WMNetworkState.UP);
        // Called on each resume, so the image is decoded again whenever the screen returns to the
        // foreground.
        loadData();
    }

    private void loadData() {
        if (getIntent().hasExtra(EXTRA_PHOTO_PATH)) {
            // The file is decoded through WMPhotoUtils with 500 and 500 as size arguments. A
            // missing title extra gives an empty title.
            imageView.setImageBitmap(WMPhotoUtils.generateThumbnailFromFile(getIntent().getStringExtra(EXTRA_PHOTO_PATH), 500, 500));
            setActionbarTitle(getIntent().hasExtra(EXTRA_PHOTO_TITLE) ? getIntent().getStringExtra(EXTRA_PHOTO_TITLE) : "");
        } else {
            // Without a path there is nothing to show, so the screen closes at once as cancelled.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void applySettings() {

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

        // Vibrates only when the tap-vibration setting is on, then closes as cancelled.
        if(isVibrateOnTap()) {
            AppTools.vibrate(WMPhotoPreviewActivity.this);
        }

        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public boolean onHomeButtonLongPressed() {
        return false;
    }

    @Override
    public void onOKButtonClick() {
        // The only path that returns RESULT_OK. Both the in-layout OK button and any direct call
        // lead here.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, EXTRA_RESULT_ACCEPTED));
        finish();
    }

    @Override
    public void onUserButton1Clicked() {
        if(isVibrateOnTap()) {
            AppTools.vibrate(WMPhotoPreviewActivity.this);
        }
    }

    @Override
    public void onPhoneShaked() {

    }



    private void initUI() {


        initWMUI();

        setActionbarTitle("");

        setActionBarVisibility(true);
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);

        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);

        // The action bar's own OK button is hidden; the layout's btnOk calls onOKButtonClick
        // instead.
        showOKButton(false);


        imageView = (TouchImageView) findViewById(R.id.image_viewer);
        btnCancel = findViewById(R.id.wm_btn_rejectphoto);
        btnOk = findViewById(R.id.wm_btn_retakephoto);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without changing the result, so the cancel set in onCreate is what the
                // caller receives.
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOKButtonClick();
            }
        });

    }




}
