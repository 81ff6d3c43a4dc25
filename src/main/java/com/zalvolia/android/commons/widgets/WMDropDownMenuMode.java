/*
 * Three modes, Left, Right and Center, for a drop-down menu.
 */
package com.zalvolia.android.commons.widgets;

public enum WMDropDownMenuMode {

	Left,

	Right,

	Center
}
