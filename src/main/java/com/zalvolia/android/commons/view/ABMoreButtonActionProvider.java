/*
 * Supplies an action-bar item inflated from the ab_dropdown layout, whose inner view runs the
 * provider's default action when clicked. hasSubMenu returns true, so the action bar calls
 * onPrepareSubMenu to fill the submenu, which adds one item titled "...".
 */
package com.zalvolia.android.commons.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;
import com.zalvolia.android.commons.R;

public class ABMoreButtonActionProvider extends ActionProvider
{

    private Context ctx;

    public ABMoreButtonActionProvider(Context context)
    {
        super(context);
        ctx = context;
    }

    @Override
    public View onCreateActionView()
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // No parent is passed, so the view is not attached here.
        View view = inflater.inflate(R.layout.ab_dropdown, null);

        View vw = view.findViewById(R.id.ddd);
        vw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPerformDefaultAction();
            }
        });
        return view;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        subMenu.add("...");
    }

    @Override
    public boolean hasSubMenu()
    {
        return true;
    }
}
