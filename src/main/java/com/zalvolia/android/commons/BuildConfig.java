package com.zalvolia.android.commons;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
