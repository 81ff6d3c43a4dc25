/*
 * Serializable settings for one PIN input step: titles, hint, allowed length range, the
 * autocommit, floating and secret flags, and the entered pin itself. Getters and setters read and
 * write each field without checks. Values such as a minLength above maxLength are stored as given.
 */
package com.zalvolia.android.commons.view;

import java.io.Serializable;

public class PINSpecEntry implements Serializable {
    private String masterTitle;
    private String title;
    private String hint;
    /**
     * These defaults apply with the no-argument constructor: autocommit on, floating and secret
     * off, and a length range of 0 to 255.
     */
    private boolean autocommit = true;
    private boolean floating = false;
    private String pin;
    private boolean secret = false;
    private int minLength = 0;
    private int maxLength = 255;

    public PINSpecEntry() {

    }

    /**
     * Sets every field except pin and secret, which stay null and false until their setters are
     * called.
     */
    public PINSpecEntry(final String masterTitle, final String title, final String hint, final boolean autocommit, final int minLength, final int maxLength, final boolean floating) {
        this.masterTitle = masterTitle;
        this.title = title;
        this.hint = hint;
        this.autocommit = autocommit;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.floating = floating;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(final String pin) {
        this.pin = pin;
    }

    public boolean isAutocommit() {
        return autocommit;
    }

    public void setAutocommit(final boolean autocommit) {
        this.autocommit = autocommit;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(final boolean floating) {
        this.floating = floating;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(final int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(final String hint) {
        this.hint = hint;
    }

    public String getMasterTitle() {
        return masterTitle;
    }

    public void setMasterTitle(final String masterTitle) {
        this.masterTitle = masterTitle;
    }


    public boolean isSecret() {
        return secret;
    }

    public void setSecret(final boolean secret) {
        this.secret = secret;
    }
}
