/*
 * Keeps a single lazily created StorageEditor over the private preferences file. init builds it,
 * and getInstance falls back to the app context from ApplicationInit when init has not run yet.
 */
package com.tormelin.storage;

import android.content.Context;

import com.tormelin.ApplicationInit;

/**
 * The app's settings store (preferences file "setting"). getInstance, getDefault, getPreferences,
 * getPrefs and getStorage all hand out the same store.
 */
public class StorageManager2 extends StorageEditor {
    private static final String PREFS_NAME = "setting";
    private static StorageManager2 instance;

    private StorageManager2(Context context) {
        super(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Synchronized so that two first calls still build only one instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The preferences are fetched through the application context, and the store keeps
            // only the SharedPreferences, not the context.
            instance = new StorageManager2(context.getApplicationContext());
        }
    }

    public static StorageManager2 getInstance() {
        // This check runs outside the lock, but init repeats it under the lock, so a race still
        // yields one instance.
        if (instance == null) {
            init(ApplicationInit.appContext);
        }
        return instance;
    }

    public static StorageManager2 getDefault() {
        return getInstance();
    }

    public static StorageManager2 getPreferences() {
        return getInstance();
    }

    public static StorageManager2 getPrefs() {
        return getInstance();
    }

    public static StorageManager2 getStorage() {
        return getInstance();
    }
}
