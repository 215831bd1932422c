package com.tormelin.paths;

/** The storage base folder; see {@link app.storage.StorageUtils}. */
public class StoragePaths {
    /** Read when the class loads, after the storage base is set at start. */
    public static final String basePath = app.storage.StorageUtils.basePath;
}
