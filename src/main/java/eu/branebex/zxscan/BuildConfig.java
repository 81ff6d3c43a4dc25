package eu.branebex.zxscan;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
