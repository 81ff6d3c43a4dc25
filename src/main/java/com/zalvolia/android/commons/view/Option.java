/*
 * Serializable description of one option row: icon, title, subtitle, right-hand title and its
 * color, an arrow flag and an id. Each setter returns the same instance, so a row can be built in
 * one chained expression. Fields that are never set keep the Java defaults of 0, false or null.
 */
package com.zalvolia.android.commons.view;

import java.io.Serializable;

public class Option implements Serializable {
	private int icon;
	private String name;
	private String subtitle;
	private String rightTitle;
	private int rightTitleColor;
	private boolean rightArrow;
	private int id;

	public Option() {

	}

	public Option name(final String name) {
		this.name = name;
		return this;
	}

	public Option subtitle(final String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public Option rightTitle(final String rightTitle) {
		this.rightTitle = rightTitle;
		return this;
	}

	/**
	 * Stores the argument as given, and getRightTitleColor returns this same int.
	 */
	public Option rightTitleColorRes(final int res) {
		this.rightTitleColor = res;
		return this;
	}

	public Option icon(final int icon) {
		this.icon = icon;
		return this;
	}

	public Option showRightArrow(final boolean show) {
		this.rightArrow = show;
		return this;
	}

	public Option id(final int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isRightArrow() {
		return rightArrow;
	}

	public int getId() {
		return id;
	}

	public String getRightTitle() {
		return rightTitle;
	}

	public int getRightTitleColor() {
		return rightTitleColor;
	}
}
