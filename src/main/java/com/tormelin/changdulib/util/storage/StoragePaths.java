package com.tormelin.changdulib.util.storage;

import app.storage.StorageUtils;

/** Paths below the app's storage folder as absolute paths. */
public class StoragePaths {
    public static String toAbsolutePath(String path) { return StorageUtils.resolveFullPath(path); }

    public static String toStoragePath(String path) { return StorageUtils.resolveFullPath(path); }
}
