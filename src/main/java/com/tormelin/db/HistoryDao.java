package com.tormelin.db;

import android.database.Cursor;

import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.FavoriteRecord;

import app.item.DownloadTaskRecord;

/**
 * Reading history entries of the image and archive readers.
 */
public class HistoryDao {
    public static Cursor findByPath(String path) {
        return DatabaseManager.getInstance().getHistoryCursorByFile(path);
    }

    public static void delete(String path) {
        DatabaseManager.getInstance().deleteHistoryByFile(path);
    }

    /** Marks the entries of the file deleted (kept for the sync). */
    public static void removeFile(String path) {
        DatabaseManager.getInstance().markHistoryDeleted(path);
    }

    /** Marks the online entries of the book deleted. */
    public static void removeBook(String bookId) {
        DatabaseManager.getInstance().deleteHistoryByTypeAndBook(0, bookId);
    }

    /** Removes the per-chapter copy of an online record. */
    public static void removeFavorite(FavoriteRecord record) {
        DatabaseManager.getInstance().deleteChapterRecord(record.getBookId(), record.getChapterIndex(), record.getFilePath());
    }

    public static void save(FavoriteRecord record) {
        DownloadTaskRecord r = new DownloadTaskRecord();
        r.setLocalPath(record.getFilePath());
        r.setDisplayName(record.getName());
        r.setTotal(record.getChapterIndex());
        r.setPercent(record.getProgress());
        r.setFileSize(record.getTime());
        r.setDownloadUrl(record.getBookId());
        r.setSavePath(record.getSiteId());
        r.setProgress(record.getSiteFlag());
        r.setPackageName(record.getPrimevalUrl());
        r.setDownloadStatus(record.getSiteType());
        DatabaseManager.getInstance().saveHistory(r);
    }
}
