/*
 * Shows a titleless dialog that lists drop-down menu items as WMItem rows, styled by position, and
 * reports the tapped item to a listener before dismissing itself.
 */
package com.zalvolia.android.commons.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMItem;
import com.zalvolia.android.commons.widgets.WMItemDisplayStyle;

import java.util.List;

public class WMDropDownMenuDialog extends Dialog implements WMItem.OnItemClickListener {

    public interface WMDropDownMenuDialogResultListener{
        public void menuItemSelected(WMDropDownMenuItem item);
    }

    private WMDropDownMenuDialogResultListener listener;

    public WMDropDownMenuDialog(Context context, String title, List<WMDropDownMenuItem> items, WMDropDownMenuDialogResultListener resultListener) {
        super(context);
        this.listener = resultListener;
        // Requesting the no-title feature has to happen before setContentView, or Android rejects
        // the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ab_dropdown_menu_dialog);
        loadItems(items);
    }

    /**
     * Styles rows by position: a lone item is SINGLE, the first is TOP, the last is BOTTOM and the
     * rest stay MIDDLE; for example three items become TOP, MIDDLE and BOTTOM.
     */
    private void loadItems(List<WMDropDownMenuItem> items) {
        ViewGroup root = (LinearLayout) findViewById(R.id.menu_content);
        for(WMDropDownMenuItem item : items) {
            WMItem view = new WMItem(getContext(), 0, item.getTitle(), null, false, WMItemDisplayStyle.MIDDLE);
            // The tag carries the menu item so actionPerformed can recover it from the tapped row.
            view.setTag(item);
            if(items.size() == 1)
                view.setStyle(WMItemDisplayStyle.SINGLE);
            else if(items.indexOf(item) == 0)
                view.setStyle(WMItemDisplayStyle.TOP);
            else if(items.indexOf(item) == items.size() - 1)
                view.setStyle(WMItemDisplayStyle.BOTTOM);
            view.setOnActionClickListener(this);
            root.addView(view);
        }
    }

    @Override
    public void actionPerformed(WMItem item, boolean mainButtonTapped) {
        // With no listener the dialog still dismisses, but the selection is not reported.
        if(listener != null)
            listener.menuItemSelected((WMDropDownMenuItem)item.getTag());
        this.dismiss();
    }
}
