package com.selvifen.mrm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
