/*
 * A dashboard tile made of an icon, an optional title and a count badge, inflated from a layout
 * and set up from the wmTitle and wmIcon XML attributes. setBadgeCount picks which of three badge
 * text views and which background drawable to show, based on the size of the number. Clicks on the
 * tile reach the listener given to setOnClickListener through onTouch. onTouch drives the pressed
 * state by hand and calls performClick on release. Taps on any badge view go to the separate
 * BigDashboardButtonEventsListener instead.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

public class BigDashboardButton extends FrameLayout implements View.OnTouchListener {

    private TextView badgeView;
    private TextView badgeViewNN;
    private TextView badgeViewXL;
    private ImageView badgeBg;
    private TextView buttonText;
    private ImageView buttonIcon;
    private View root;

    public BigDashboardButton(Context context) {
        super(context);

        initUI(null);
    }

    public BigDashboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI(attrs);
    }

    public BigDashboardButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initUI(attrs);
    }

    private BigDashboardButtonEventsListener bigDashboardButtonEventsListener;

    public BigDashboardButtonEventsListener getBigDashboardButtonEventsListener() {
        return bigDashboardButtonEventsListener;
    }

    public void setBigDashboardButtonEventsListener(BigDashboardButtonEventsListener bigDashboardButtonEventsListener) {
        this.bigDashboardButtonEventsListener = bigDashboardButtonEventsListener;
    }

    /**
     * Receives taps on the badge, kept apart from taps on the tile itself.
     */
    public static interface BigDashboardButtonEventsListener {
        public void onBadgeClick(BigDashboardButton bdb);
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        root.setPressed(pressed);
        badgeBg.setPressed(pressed);
        buttonText.setPressed(pressed);
    }

    private void initUI(AttributeSet attrs) {
        TypedArray a = null;

        // Only the XML constructors pass attributes. The code-only constructor skips styling and
        // leaves the text and icon as the layout defines them.
        if(attrs != null) {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.BigDashboardButton);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.big_dashboard_button, this, true);

        buttonText = (TextView) findViewById(R.id.dashboard_button_title);
        badgeView = (TextView) findViewById(R.id.dashboard_badge);
        badgeViewNN = (TextView) findViewById(R.id.dashboard_badge_nn);
        badgeViewXL = (TextView) findViewById(R.id.dashboard_badge_xl);
        badgeBg = (ImageView) findViewById(R.id.dashboard_badge_bg);
        buttonIcon = (ImageView) findViewById(R.id.dashboard_button_icon);
        root = findViewById(R.id.root);

        if(a != null) {
            buttonText.setText(a.getString(R.styleable.BigDashboardButton_wmTitle));
            buttonIcon.setImageDrawable(a.getDrawable(R.styleable.BigDashboardButton_wmIcon));
            // Recycled once read, as TypedArray requires.
            a.recycle();
        }

        // Starts with the badge hidden, because a count of zero hides every badge view.
        setBadgeCount(0);
        // The title view is collapsed when no wmTitle was given.
        buttonText.setVisibility(TextUtils.isEmpty(buttonText.getText()) ? View.GONE : View.VISIBLE);

        // All four badge views share one handler, so a tap anywhere on the badge reports the same
        // event.
        badgeBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBadgeClick();
            }
        });
        badgeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBadgeClick();
            }
        });
        badgeViewNN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBadgeClick();
            }
        });
        badgeViewXL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBadgeClick();
            }
        });
    }

    private void onBadgeClick() {
        // Without a listener, a badge tap does nothing.
        if(bigDashboardButtonEventsListener != null) {
            bigDashboardButtonEventsListener.onBadgeClick(this);
        }
    }

    /**
     * Sets the number on all three text views, then shows only one of them by range. For example,
     * 5 shows the small view on dash_badge_small, 42 shows the middle view on dash_badge_med, and
     * 150 shows the large view, with its text cleared, on dash_badge_big_ttt. A zero or negative
     * count hides the background and every text view, although the small drawable is still
     * assigned.
     */
    public void setBadgeCount(int count) {
        if(badgeView != null) {
            badgeView.setText(count + "");
        }
        if(badgeViewNN != null) {
            badgeViewNN.setText(count + "");
        }
        if(badgeViewXL != null) {
            badgeViewXL.setText(count + "");
        }
        if( count < 10) {
            badgeBg.setImageResource(R.drawable.dash_badge_small);
        } else if(count >= 10 && count < 100) {
            badgeBg.setImageResource(R.drawable.dash_badge_med);
        } else {
            if(badgeViewXL != null) {
                badgeViewXL.setText("");
            }
            badgeBg.setImageResource(R.drawable.dash_badge_big_ttt);
        }
        if(badgeView != null) {
            badgeView.setVisibility(count > 0 && count < 10 ? View.VISIBLE : View.GONE);
        }
        if(badgeViewNN != null) {
            badgeViewNN.setVisibility(count > 9 && count < 100 ? View.VISIBLE : View.GONE);
        }
        if(badgeViewXL != null) {
            badgeViewXL.setVisibility(count > 99 ? View.VISIBLE : View.GONE);
        }
        badgeBg.setVisibility(count <=0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        root.setOnTouchListener(this);
        root.setOnClickListener(l);
        root.setId(getId());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean rv = false;
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            rv = true;
            setPressed(true);
        } else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE||motionEvent.getAction() == MotionEvent.ACTION_MASK) {
            rv = true;
            setPressed(false);
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            rv = true;
            setPressed(false);
            root.performClick();
        }
        return rv;
    }
}
