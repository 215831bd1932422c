package com.tormelin.storage;

/**
 * The app's settings store under another name.
 */
public class PreferenceStore {
    public static StorageEditor getDefault() {
        return StorageManager2.getInstance();
    }
}
