/*
 * Collects items in a list so that code expecting an android.view.Menu, such as a MenuInflater,
 * can fill it. getDropDownMenuItems then copies the visible items into new WMDropDownMenuItem
 * objects. Every add overload ends in add(groupId, itemId, order, title), which appends an inner
 * Item. Group operations loop over all items, and id lookups scan in insertion order. The order
 * argument is stored but never changes the list order. The shortcut, intent and panel methods do
 * nothing.
 */
package com.zalvolia.android.commons.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.zalvolia.android.commons.view.WMDropDownMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plain android.view.Menu that a MenuInflater can fill, so a menu resource can become WM
 * drop-down items. Sub menus are not supported.
 */
public class WMMenu implements Menu {

    /**
     * Resolves string and drawable resource ids, both here and in Item.
     */
    private final Context ctx;
    /**
     * Kept in insertion order, and duplicate ids are allowed.
     */
    private final List<Item> items = new ArrayList<Item>();

    public WMMenu(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The visible items, in the order they were added.
     */
    public List<WMDropDownMenuItem> getDropDownMenuItems() {
        // Each call builds fresh copies, so changing their visibility does not change this menu.
        List<WMDropDownMenuItem> res = new ArrayList<WMDropDownMenuItem>();
        for (Item item : items) {
            if (item.visible) {
                res.add(new WMDropDownMenuItem(item.id, item.title != null ? item.title.toString() : ""));
            }
        }
        return res;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Items added without ids all get group 0 and id 0, so findItem and removeItem cannot tell
        // them apart.
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        Item item = new Item(groupId, itemId, order, title);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // The resource is resolved at once, so the title keeps the text of the configuration
        // current at add time.
        return add(groupId, itemId, order, ctx.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // A menu resource with nested menus fails here when inflated.
        throw new UnsupportedOperationException("Sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("Sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("Sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("Sub menus are not supported");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // No items are added, and outSpecificItems is left untouched.
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Removes every item with this id, not just the first. The iterator's remove avoids a
        // ConcurrentModificationException.
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            if (it.next().id == id) {
                it.remove();
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Uses the same scan as removeItem but matches on group, and items added without a group
        // all share group 0.
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            if (it.next().groupId == groupId) {
                it.remove();
            }
        }
    }

    @Override
    public void clear() {
        // Items already handed out keep working but no longer belong to the menu.
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (Item item : items) {
            if (item.groupId == group) {
                item.checkable = checkable;
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (Item item : items) {
            if (item.groupId == group) {
                // This flag decides whether an item reaches getDropDownMenuItems.
                item.visible = visible;
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (Item item : items) {
            if (item.groupId == group) {
                // enabled is stored only, and getDropDownMenuItems does not look at it.
                item.enabled = enabled;
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (Item item : items) {
            if (item.visible) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns the first match in insertion order, or null.
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        // Counts hidden items too, unlike getDropDownMenuItems.
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index is the add position, and an index out of range throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Shortcuts are recorded on items but never acted on.
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // Nothing is invoked, so the caller must act on the id itself.
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    /**
     * Keeps what a menu resource sets; only id, title and visibility reach the drop-down.
     */
    private class Item implements MenuItem {

        /**
         * groupId, id and order are fixed at creation. The other fields are set through the
         * MenuItem setters and start as false, null or zero, except visible and enabled.
         */
        final int groupId;
        final int id;
        final int order;
        CharSequence title;
        CharSequence titleCondensed;
        Drawable icon;
        Intent intent;
        char numericShortcut;
        char alphabeticShortcut;
        boolean checkable;
        boolean checked;
        boolean visible = true;
        boolean enabled = true;
        View actionView;
        ActionProvider actionProvider;

        Item(int groupId, int id, int order, CharSequence title) {
            this.groupId = groupId;
            this.id = id;
            this.order = order;
            this.title = title;
        }

        @Override
        public int getItemId() {
            return id;
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            // A title changed after inflation is seen by the next getDropDownMenuItems call, which
            // reads the field then.
            this.title = title;
            return this;
        }

        @Override
        public MenuItem setTitle(int title) {
            // Item is a non-static inner class, so the title resource is resolved with the
            // enclosing menu's ctx.
            return setTitle(ctx.getString(title));
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            this.titleCondensed = title;
            return this;
        }

        @Override
        public CharSequence getTitleCondensed() {
            // Falls back to the full title when no condensed title was set.
            return titleCondensed != null ? titleCondensed : title;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            // Id 0 clears the icon instead of looking up a resource.
            return setIcon(iconRes != 0 ? ctx.getResources().getDrawable(iconRes) : null);
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        @Override
        public Intent getIntent() {
            return intent;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            numericShortcut = numericChar;
            alphabeticShortcut = alphaChar;
            return this;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            numericShortcut = numericChar;
            return this;
        }

        @Override
        public char getNumericShortcut() {
            return numericShortcut;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            alphabeticShortcut = alphaChar;
            return this;
        }

        @Override
        public char getAlphabeticShortcut() {
            return alphabeticShortcut;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        @Override
        public boolean isCheckable() {
            return checkable;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            // This is the same field that setGroupVisible writes, so the later of the two calls
            // wins.
            this.visible = visible;
            return this;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean hasSubMenu() {
            // Always false, which matches the addSubMenu overloads that throw.
            return false;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            // The listener is not kept and is never called.
            return this;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum) {
        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            return this;
        }

        @Override
        public MenuItem setActionView(View view) {
            actionView = view;
            return this;
        }

        @Override
        public MenuItem setActionView(int resId) {
            // Layout ids are ignored, and actionView keeps its previous value.
            return this;
        }

        @Override
        public View getActionView() {
            return actionView;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            this.actionProvider = actionProvider;
            return this;
        }

        @Override
        public ActionProvider getActionProvider() {
            return actionProvider;
        }

        @Override
        public boolean expandActionView() {
            // No action view is ever expanded, so this and collapseActionView both report no
            // change.
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
            return this;
        }
    }
}
