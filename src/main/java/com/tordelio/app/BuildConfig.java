package com.tordelio.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
