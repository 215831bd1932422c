/*
 * Keeps the pay module's context; getContext is null until setContext or init runs.
 */
package com.ralmetix.util;

import android.content.Context;

/**
 * Application context of the pay module.
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        // Prefers the application context so that no activity is held.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static void init(Context c) {
        setContext(c);
    }

    public static Context getContext() {
        return context;
    }
}
