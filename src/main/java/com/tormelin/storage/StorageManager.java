package com.tormelin.storage;

/**
 * The app's settings store under another name.
 */
public class StorageManager {
    public static StorageEditor getInstance() {
        return StorageManager2.getInstance();
    }
}
