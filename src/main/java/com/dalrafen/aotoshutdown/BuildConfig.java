package com.dalrafen.aotoshutdown;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
