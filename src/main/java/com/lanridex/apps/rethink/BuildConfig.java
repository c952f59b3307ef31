package com.lanridex.apps.rethink;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
