package com.tormelin.storage;

/**
 * The app's settings store under another name.
 */
public class AppStorage {
    public static StorageEditor getInstance() {
        return StorageManager2.getInstance();
    }
}
