package com.valtaren.gk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
