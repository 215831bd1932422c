package com.tormelin.util;

/** The storage base folder; see {@link app.storage.StorageUtils}. */
public class StorageUtils {
    public static String getStoragePath() { return app.storage.StorageUtils.basePath; }
}
