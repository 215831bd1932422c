package com.tormelin;

/**
 * Build constants of the app.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
