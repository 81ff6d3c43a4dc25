/*
 * Holds a fixed id and title plus a visibility flag that starts true and can change. WMMenuItem
 * reads and writes this object directly rather than a copy.
 */
package com.zalvolia.android.commons.view;

/**
 * One entry of the WM drop-down menu: an id, a title and whether it is shown.
 */
public class WMDropDownMenuItem {

    private final int id;
    private final String title;
    private boolean visible = true;

    public WMDropDownMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
