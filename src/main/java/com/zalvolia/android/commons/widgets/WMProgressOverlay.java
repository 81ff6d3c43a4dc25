/*
 * A full-window progress cover for an activity. The constructor inflates a hidden layout and
 * stacks it over the window content. showProgress and hideDialog switch its visibility while
 * starting or stopping the spinner image's frame animation. prepareProgress is only stored and
 * returned for callers and is never read here.
 */
package com.zalvolia.android.commons.widgets;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class WMProgressOverlay {
    private View overlay;
    private Activity context;
    private TextView progressText;
    private ImageView spinnerAnimation;
    private volatile boolean prepareProgress;

    public WMProgressOverlay(Activity screen) {
        context = screen;
        overlay = context.getLayoutInflater().inflate(
                R.layout.progress, null);
        overlay.setVisibility(View.GONE);
        context.getWindow().addContentView(
                overlay,
                new ViewGroup.LayoutParams(
                        context.getWindow().getAttributes()));

        initUI();
    }

    private void initUI() {
        spinnerAnimation = (ImageView) overlay.findViewById(R.id.wm_progress_spinner);
        progressText = (TextView) overlay.findViewById(R.id.wm_progress_message);
    }

    public void setMessage(String message) {
        progressText.setText(message);
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * @param id message resource id
     * @see WMProgressOverlay#showProgress(String)
     */
    public void showProgress(final int id) {
        // The id is resolved through context.getString, so it must name an existing string
        // resource.
        showProgress(context.getString(id));
    }

    /**
     * @param message use null if message not required
     */
    public void showProgress(final String message) {
        // A null or empty message keeps the text from the previous showing instead of blanking it.
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }

        // Repeated calls are harmless, because the spinner starts only on the change from hidden
        // to visible.
        if (overlay.getVisibility() != View.VISIBLE) {
            overlay.setVisibility(View.VISIBLE);
            toggleSpinnerAnimation(true);
        }
    }

    public void hideDialog() {
        // The fade-out plays only when the overlay was actually visible.
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            overlay.startAnimation(animation);

            toggleSpinnerAnimation(false);
        }
    }

    private void toggleSpinnerAnimation(boolean start) {
        // The spinner image's drawable is cast to AnimationDrawable. With no drawable nothing
        // happens. The animation is started only when stopped and stopped only when running, and
        // setOneShot(false) makes it loop.
        AnimationDrawable animator = (AnimationDrawable) spinnerAnimation.getDrawable();
        if (animator != null) {
            if (!animator.isRunning() && start) {
                animator.setOneShot(false);
                animator.start();
            } else if (animator.isRunning() && !start) {
                animator.stop();
            }

        }
    }

    public View getView() {
        return overlay;
    }

    public void setPrepareProgress(boolean prepareProgress) {
        this.prepareProgress = prepareProgress;
    }

    public boolean isPrepareProgress() {
        return prepareProgress;
    }

    public boolean isVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }
}
