/*
 * Builds one list row with a title, right-hand title, subtitle, icon, badge, checkbox and trailing
 * arrow, and reports taps to a single listener. initUI inflates the layout into this frame, looks
 * up the child views and applies defaults; subclasses can supply their own layout through
 * inflateLayout. The row's position style and its highlighted flag together pick the background,
 * and setHighlighted reapplies the stored style. Two subtitle views alternate under the
 * altSubtitle flag, and the touch handler treats a release near the right edge as a tap on the
 * arrow.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;

/**
 * Basic styled item
 */
public class WMItem extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    //region fields
    protected ImageView arrow;
    protected CheckBox checkbox;
    protected ImageView icon;
    private View iconFrame;

    protected View root;
    protected TextView title;
    protected TextView rightSubtitle;
    protected TextView title2;
    protected TextView subtitle;
    private View mainSubtitleRoot;
    protected TextView alternativeSubtitle;
    /**
     * Single receiver for clicks on the row, checkbox and arrow; while it is null, taps are
     * ignored.
     */
    protected OnItemClickListener listener;
    protected ImageView expandedImage;

    /**
     * Makes setStyle choose the solid drawables instead of the pressed-state selectors.
     */
    private boolean highlighted;
    protected View superroot;
    private WMItemBadge badge;
    /**
     * Last style passed to setStyle, kept so setHighlighted can redraw it and setBadgeCount can
     * pass it to the badge.
     */
    private WMItemDisplayStyle rowStyle = WMItemDisplayStyle.SINGLE;
    //endregion fields

    //region Contructors
    public WMItem(Context context) {
        super(context);
        initUI();

    }

    public WMItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    /**
     * The icon resource id doubles as this view's id. setStyle can run before the text setters
     * because this(ctx) has already run initUI and found the views.
     */
    public WMItem(Context ctx, int iconResource, String title, String subtitle, boolean isShowRightArrow, WMItemDisplayStyle style) {
        this(ctx);
        this.setStyle(style);
        setId(iconResource);
        setTitle(title);
        setSubtitle(subtitle);
        setRightArrowVisibility(isShowRightArrow);
        setIcon(iconResource);
    }

    public WMItem(Context ctx, int iconResource, String title, String subtitle, boolean isShowRightArrow, WMItemDisplayStyle style, Object tag) {
        this(ctx, iconResource, title, subtitle, isShowRightArrow, style);
        setTag(tag);
    }
    //endregion Constructors

    //region setStyle / Highlight
    public void setStyle(WMItemDisplayStyle style) {
        // Only the inner root's background changes, not this frame's. NONE and HEADER ignore the
        // highlighted flag. GREEN also turns the title and subtitle white, and no other style
        // resets those colours, so the text stays white after switching away from GREEN until a
        // colour setter or setHighlighted runs.
        rowStyle = style;
        switch (style) {
            case TOP:
                root.setBackgroundResource(highlighted ? R.drawable.dash_purse_item_top_t : R.drawable.dash_purse_item_top_selector);
                break;
            case MIDDLE:
                root.setBackgroundResource(highlighted ? R.drawable.dash_purse_item_middle_t : R.drawable.dash_purse_item_middle_selector);
                break;
            case BOTTOM:
                root.setBackgroundResource(highlighted ? R.drawable.dash_purse_item_bottom_t : R.drawable.dash_purse_item_bottom_selector);
                break;
            case SINGLE:
                root.setBackgroundResource(highlighted ? R.drawable.dash_purse_item_single_t : R.drawable.dash_purse_item_single_selector);
                break;
            case GREEN:
                root.setBackgroundResource(highlighted ? R.drawable.btn_signup_green_t : R.drawable.wm_signup_button_green_selector);
                title.setTextColor(this.getContext().getResources().getColor(android.R.color.white));
                subtitle.setTextColor(this.getContext().getResources().getColor(android.R.color.white));
                break;
            case NONE:
                root.setBackgroundResource(R.drawable.dash_purse_item_empty);
                break;
            case HEADER:
                root.setBackgroundColor(this.getContext().getResources().getColor(R.color.wm_dashboard_bg));
                break;
        }
    }


    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        // The flag must be stored before setStyle so the background switches between solid and
        // selector drawables. Highlighted rows get plain white text; otherwise the colour state
        // lists restore the pressed-state colours.
        this.highlighted = highlighted;
        setStyle(rowStyle);
        if (highlighted) {
            setTitleColorResource(android.R.color.white);
            setSubtitleColorResource(android.R.color.white);
        } else {
            setTitleColorResource(getResources().getColorStateList(R.drawable.wm_item_name_white_selector));
            setSubtitleColorResource(getResources().getColorStateList(R.drawable.wm_item_subtitle_selector));
        }
    }
    //endregion setStyle / Highlight

    //region State
    @Override
    public void setClickable(boolean clickable) {
        // Applies only to the inner root, which receives the clicks; the frame itself keeps its
        // own clickable state.
        root.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also disables the root and the arrow, since they carry the click listeners.
        root.setEnabled(enabled);
        arrow.setEnabled(enabled);
        super.setEnabled(enabled);
    }
    //endregion


    @Override
    public void setPressed(boolean pressed) {
        // Pressed state is forwarded to the root and both titles so their selectors react; the
        // subtitles are not touched.
        super.setPressed(pressed);
        root.setPressed(pressed);
        title.setPressed(pressed);
        title2.setPressed(pressed);
    }

    protected void initUI() {
        // The layout is attached to this frame, so the lookups below search it. Every view used
        // without a null check must exist in the layout, while the badge may be missing because
        // setBadgeCount checks for null.
        superroot = inflateLayout();
        title = (TextView) findViewById(R.id.action_title);
        title2 = (TextView) findViewById(R.id.action_title_2);
        subtitle = (TextView) findViewById(R.id.action_subtitle);
        alternativeSubtitle = (TextView) findViewById(R.id.action_subtitle_alt);
        rightSubtitle = (TextView) findViewById(R.id.action_subtitle_right);

        mainSubtitleRoot = findViewById(R.id.main_subtitle_root);
        icon = (ImageView) findViewById(R.id.action_icon);
        iconFrame = findViewById(R.id.action_icon_area);

        arrow = (ImageView) findViewById(R.id.action_arrow);
        expandedImage = (ImageView) findViewById(R.id.expanded_image);
        checkbox = (CheckBox) findViewById(R.id.action_check);
        badge = (WMItemBadge) findViewById(R.id.badge);

        root = findViewById(R.id.root);
        root.setClickable(true);

        root.setOnClickListener(this);
        checkbox.setOnClickListener(this);

        root.setOnTouchListener(this);

        // Selected state lets marquee-ellipsized text scroll.
        subtitle.setSelected(true);
        title.setSelected(true);

        // Defaults: a single-row background, a hidden badge and hidden subtitle rows.
        setStyle(WMItemDisplayStyle.SINGLE);
        setBadgeCount(0);
        setSubtitle("");
    }

    /**
     * The badge uses the row style to pick matching drawables, with a null style falling back to
     * SINGLE. Call this after setStyle so the badge matches the current row.
     */
    public void setBadgeCount(int theCount) {
        if (badge != null)
            badge.setCount(rowStyle != null ? rowStyle : WMItemDisplayStyle.SINGLE, theCount);
    }


    /**
     * Subclasses override this to inflate another layout; it must attach to this frame and contain
     * the ids that initUI looks up.
     */
    protected View inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.wm_item, this, true);
    }


    public void setOnActionClickListener(OnItemClickListener theListener) {
        listener = theListener;
    }

    public void setExpandedImage(Bitmap bitmap) {
        expandedImage.setImageBitmap(bitmap);
    }

    public void setExpandedImageBg(int res) {
        expandedImage.setBackgroundResource(res);
    }

    public void setExpandedImage(int res) {
        expandedImage.setImageResource(res);
    }

    public void setExpandedImage(Drawable drawable) {
        expandedImage.setImageDrawable(drawable);
    }

    public void toggleExpandedImage() {
        if (expandedImage.getVisibility() == View.VISIBLE) expandedImage.setVisibility(GONE);
        else expandedImage.setVisibility(VISIBLE);
    }

    public boolean isExpandedImageVisible() {
        return expandedImage.getVisibility() == VISIBLE;
    }


    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightTitle(String text) {
        title2.setText(text);
    }

    public void setSubtitle(String text) {
        // Text goes to both subtitle views so either one can be shown later by setAltSubtitle.
        // Empty or null text hides both; otherwise altSubtitle decides which one shows. The
        // right-hand subtitle is left unchanged.
        subtitle.setText(text);
        alternativeSubtitle.setText(text);
        if (TextUtils.isEmpty(text)) {
            mainSubtitleRoot.setVisibility(GONE);
            alternativeSubtitle.setVisibility(GONE);
        } else {
            mainSubtitleRoot.setVisibility(altSubtitle ? GONE : VISIBLE);
            alternativeSubtitle.setVisibility(altSubtitle ? VISIBLE : GONE);

        }

    }

    public void setSubtitle(String left, String right) {
        // The two-part form always uses the main subtitle row, whatever altSubtitle says, and
        // clears the alternative text; it hides both views only when both parts are empty.
        subtitle.setText(left);
        rightSubtitle.setText(right);
        alternativeSubtitle.setText("");
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            mainSubtitleRoot.setVisibility(GONE);
            alternativeSubtitle.setVisibility(GONE);
        } else {
            mainSubtitleRoot.setVisibility(VISIBLE);
            alternativeSubtitle.setVisibility(GONE);
        }
    }

    public void setSubtitle(String text, int rightIconRes) {
        setSubtitle(text);
        // Puts the icon at the right end of the subtitle with a 4-pixel gap; an id of 0 leaves no
        // icon.
        subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconRes, 0);
        subtitle.setCompoundDrawablePadding(4);
    }

    public void setTitle(int resource) {
        setTitle(getContext().getString(resource));
    }

    public void setRightTitle(int resource) {
        setRightTitle(getContext().getString(resource));
    }

    public void setSubtitle(int resource) {
        setSubtitle(getContext().getString(resource));
    }

    public void setSubtitleLinesCount(int lines) {

        // More than one line switches to wrapping with no ellipsis. One line or less, including 0,
        // returns to a single-line marquee and reselects the view so the scroll restarts.
        if (lines > 1) {
            subtitle.setSingleLine(false);
            subtitle.setMaxLines(lines);
            subtitle.setEllipsize(null);
            subtitle.setHorizontallyScrolling(false);
        } else {
            subtitle.setSingleLine(true);
            subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            subtitle.setHorizontallyScrolling(true);
            subtitle.setSelected(true);

        }
    }


    public void setRightArrowVisibility(boolean visible) {
        arrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCheckbale(boolean checkable) {
        checkbox.setVisibility(checkable ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }

    public boolean isRightArrowVisible() {
        return arrow.getVisibility() == View.VISIBLE;
    }


    public void setRightArrowActive(boolean active) {
        if (active) {
            // The arrow gets its own click route, and the row is made clickable through the
            // overridden setClickable, which sets the root.
            arrow.setOnClickListener(this);
            this.setClickable(true);
        } else {
            // Only the arrow loses its click route; onTouch still turns releases near the right
            // edge into arrow clicks while the arrow is visible.
            arrow.setClickable(false);
            arrow.setOnClickListener(null);
        }
    }


    @Override
    public void onClick(View v) {
        // Root, checkbox and arrow clicks all land here. isRightArrow is true only for the arrow,
        // so a checkbox tap is reported as a row tap.
        if (listener != null) listener.actionPerformed(this, v == arrow);
    }


    public static interface OnItemClickListener {
        public void actionPerformed(WMItem theAction, boolean isRightArrow);
    }


    public void setIcon(final int resource) {
        // A positive id shows the icon area; 0 or a negative id hides it.
        if (resource > 0) {
            iconFrame.setVisibility(View.VISIBLE);
            icon.setImageResource(resource);
            updateAnimationIfPossible();

        } else {
            iconFrame.setVisibility(View.GONE);
        }
    }

    public void setIcon(Bitmap bitmap) {
        if (bitmap != null) {
            iconFrame.setVisibility(View.VISIBLE);
            icon.setImageBitmap(bitmap);
            updateAnimationIfPossible();

        } else {
            iconFrame.setVisibility(View.GONE);
        }
    }

    private void updateAnimationIfPossible() {
        // Runs after the image is set, then starts the drawable looping if it is an
        // AnimationDrawable. Any other drawable, or a null one, makes the cast or the call throw,
        // which is caught and ignored, so plain images are left as they are.
        icon.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AnimationDrawable a = (AnimationDrawable) icon.getDrawable();
                    if (!a.isRunning()) {
                        a.setOneShot(false);
                        a.start();
                    }
                } catch (Throwable e) {

                }
            }
        });

    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setRightTitleColor(int color) {
        title2.setTextColor(color);
    }

    public void setTitleColorResource(int res) {
        title.setTextColor(getContext().getResources().getColor(res));
    }

    public void setRightTitleColorResource(int res) {
        title2.setTextColor(getContext().getResources().getColor(res));
    }


    public void setSubtitleColor(int color) {
        subtitle.setTextColor(color);
        alternativeSubtitle.setTextColor(color);
    }

    public void setSubtitleColorResource(int res) {
        subtitle.setTextColor(getContext().getResources().getColor(res));
        alternativeSubtitle.setTextColor(getContext().getResources().getColor(res));
    }

    public void setSubtitleColorResource(ColorStateList colorStateList) {
        subtitle.setTextColor(colorStateList);
        alternativeSubtitle.setTextColor(colorStateList);
    }

    public void setTitleColorResource(ColorStateList colorStateList) {
        title.setTextColor(colorStateList);
    }

    public void setEmptyIcon() {
        // Clears the image but keeps the icon area visible, so the text stays aligned with rows
        // that have icons.
        icon.setImageResource(0);
        iconFrame.setVisibility(View.VISIBLE);
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setRightArrowCustomIcon(int icon) {
        // 0 or a negative id restores the default arrow.
        arrow.setImageResource(icon > 0 ? icon : R.drawable.arrow_right);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public String getRightTitle() {
        return title2.getText().toString();
    }

    public String getSubtitle() {
        // Reads whichever subtitle view altSubtitle makes active.
        return altSubtitle ? alternativeSubtitle.getText().toString() : subtitle.getText().toString();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a release over the root, a point within three arrow widths of the right edge counts
        // as an arrow tap: with a 400-wide root and a 30-wide arrow, any x above 310 qualifies.
        // The root's pressed and selected states are cleared and true is returned to consume the
        // event, so the row's own click does not fire. Other events return false and proceed
        // normally.
        if (v == root && event.getAction() == MotionEvent.ACTION_UP) {
            if (arrow.getVisibility() == View.VISIBLE && event.getX() > root.getWidth() - 3 * arrow.getWidth()) {
                root.setSelected(false);
                root.setPressed(false);
                onClick(arrow);
                return true;
            }
        }
        return false;
    }

    public void setRightTitleBoldMode() {
        // A null typeface with BOLD gives the default font in bold.
        title2.setTypeface(null, Typeface.BOLD);
    }

    public void setAutolinks(boolean enabled) {
        // Only web addresses are linked, in both subtitle views; a mask of 0 turns linking off.
        subtitle.setAutoLinkMask(enabled ? Linkify.WEB_URLS : 0);
        alternativeSubtitle.setAutoLinkMask(enabled ? Linkify.WEB_URLS : 0);
    }

    /**
     * Selects which subtitle view is shown: false for the main row, true for the alternative view.
     */
    private boolean altSubtitle;

    public boolean isAltSubtitle() {
        return altSubtitle;
    }

    public void setAltSubtitle(boolean altSubtitle) {
        this.altSubtitle = altSubtitle;
        // Visibility flips at once without checking for empty text, unlike setSubtitle, which
        // hides both views when the text is empty.
        mainSubtitleRoot.setVisibility(altSubtitle ? View.GONE : View.VISIBLE);
        alternativeSubtitle.setVisibility(altSubtitle ? View.VISIBLE : View.GONE);
    }

}
