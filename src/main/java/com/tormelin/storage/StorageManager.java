package com.tormelin.storage;

/**
 * The app's settings store under another name.
 */
public class StorageManager {
    public static StorageEditor a() {
        return StorageManager2.getInstance();
    }
}
