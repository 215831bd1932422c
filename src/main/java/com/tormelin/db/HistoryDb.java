/*
 * Reads all history rows as a cursor and adds entries built from HistoryData, both through the
 * shared DatabaseManager.
 */
package com.tormelin.db;

import android.database.Cursor;

import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.data.HistoryData;

import app.item.DownloadTaskRecord;

/**
 * The reading history as the backup and restore receivers see it.
 */
public class HistoryDb {
    public static Cursor queryAll() {
        return DatabaseManager.getInstance().getAllHistoryCursor();
    }

    public static void add(HistoryData history) {
        // Each HistoryData value goes into a DownloadTaskRecord slot that saveHistory stores, e.g.
        // the book name into localPath and the last read time into fileSize; slots not set here
        // keep their defaults.
        DownloadTaskRecord r = new DownloadTaskRecord();
        r.setLocalPath(history.getBookName());
        r.setDisplayName(history.getChapterName());
        r.setFileName(history.getContentSnap());
        r.setDownloadedBytes(history.getMarkExcursion());
        r.setChunkCount(history.getSectOffset());
        r.setFileSize(history.getLastReadTime());
        r.setPercent(history.getPercent());
        DatabaseManager.getInstance().saveHistory(r);
    }
}
