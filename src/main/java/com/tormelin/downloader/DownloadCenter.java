package com.tormelin.downloader;

import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;

/**
 * Looks up the stored download tasks.
 */
public class DownloadCenter {
    private static final DownloadCenter instance = new DownloadCenter();

    public static DownloadCenter getInstance() {
        return instance;
    }

    /** The stored task with this id, or null. */
    public DownloadData find(String id) {
        for (DownloadData data : DatabaseManager.getInstance().queryTasks()) {
            if (id.equals(data.getId())) {
                return data;
            }
        }
        return null;
    }
}
