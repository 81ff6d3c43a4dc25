package ru.zenvino;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
