/*
 * Row positions and special looks used to pick item backgrounds.
 */
package com.zalvolia.android.commons.widgets;

public enum WMItemDisplayStyle {
    TOP, MIDDLE, BOTTOM, SINGLE, NONE, GREEN, HEADER
}
