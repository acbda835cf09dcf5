package com.ralmebex.jupiler;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
