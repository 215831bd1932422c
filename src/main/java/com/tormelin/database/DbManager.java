package com.tormelin.database;

import android.database.Cursor;

import com.tormelin.download.DownloadManagerService;

/**
 * Look-ups in the reading history for the store's item views.
 */
public class DbManager {
    private static final DbManager instance = new DbManager();

    public static DbManager getInstance() {
        return instance;
    }

    /** The link was read before (a history entry has it as url). */
    public boolean hasVisited(String href) {
        return exists("url = ?", href);
    }

    /** A history entry exists for this book id or file. */
    public boolean hasRecord(String key) {
        return exists("BookID = ? OR AbsoluteFileName = ?", key, key);
    }

    /** A stored download task is pending, queued or downloading, so the service is still needed. */
    public boolean isRunning() {
        Cursor c = DatabaseManager.historyDb().rawQuery("SELECT 1 FROM download_task WHERE state IN (?, ?, ?) LIMIT 1",
                new String[]{String.valueOf(DownloadManagerService.STATE_PENDING),
                        String.valueOf(DownloadManagerService.STATE_QUEUED),
                        String.valueOf(DownloadManagerService.STATE_DOWNLOADING)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean exists(String where, String... args) {
        Cursor c = DatabaseManager.historyDb().rawQuery("SELECT 1 FROM histroy WHERE deleteFlag = 0 AND (" + where + ") LIMIT 1", args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
