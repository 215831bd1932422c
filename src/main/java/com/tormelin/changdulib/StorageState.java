/*
 * Holds one shared instance that tells whether external storage is mounted.
 */
package com.tormelin.changdulib;

import android.os.Environment;

/** State of the external storage. */
public class StorageState {
    private static final StorageState instance = new StorageState();

    public static StorageState getInstance() {
        return instance;
    }

    public boolean isSdCardMounted() {
        // A read-only mount reports a different state, so it gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
