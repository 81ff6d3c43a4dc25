/*
 * Builds one drop-down menu row from a WMDropDownMenuItem, showing its title and storing the item
 * as a tag so a click handler can read it back from the clicked view. setStyle shows or hides the
 * row's separator.
 */
package com.zalvolia.android.commons.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;

public class WMDropDownMenuItemView extends LinearLayout{

    private TextView title;
    private View root;
    private View separator;

    public WMDropDownMenuItemView(Context context, WMDropDownMenuItem item){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ab_dropdown_menu_dialog_overlay_item, this);

        title = (TextView) findViewById(R.id.dropdown_menu_item_title);
        root = findViewById(R.id.dropdown_menu_item_root);
        separator = findViewById(R.id.dropdown_menu_item_separator);

        title.setText(item.getTitle());

        // The tag goes on root because setOnClickListener below hands clicks to root.
        root.setTag(item);

        title.setSelected(true);
    }

    public void setStyle(WMItemDisplayStyle style){
        // TOP and MIDDLE show the separator, while SINGLE and BOTTOM hide it.
        switch (style){
            case SINGLE:
                separator.setVisibility(View.GONE);
                break;
            case BOTTOM:
                separator.setVisibility(View.GONE);
                break;
            case TOP:
                separator.setVisibility(View.VISIBLE);
                break;
            case MIDDLE:
                separator.setVisibility(View.VISIBLE);
                break;
        }

}

    /**
     * Clicks are routed to the inner root view, so the View the listener receives is root, whose
     * tag is the item.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        root.setOnClickListener(l);
    }
}
