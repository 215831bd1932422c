package com.tormelin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadRecordDatabase;

import app.item.ItemData;
import app.storage.StorageUtils;

/**
 * Bookmarks (ReadRecordDatabase) as the chapter restore receiver writes them.
 */
public class BookMarkDb {
    /** Before a restore the file's bookmarks are marked deleted. */
    public static void beginRestore(String path) {
        DatabaseManager.getReadRecordDb().deleteByFileName(path);
    }

    /** After a restore the file's bookmarks are marked as updated. */
    public static void endRestore(String path) {
        DatabaseManager.getReadRecordDb().markUpdated(path);
    }

    public boolean addBookMark(String path, String chapterName, long offset, int sectOffset, String markPlace, int percent) {
        ItemData item = new ItemData();
        item.setAuthor(path);
        item.setHint(chapterName);
        item.setLastModified(offset);
        item.setRank(sectOffset);
        item.setLabel(markPlace == null ? "" : markPlace);
        item.setScore(percent);
        item.setTimestamp(System.currentTimeMillis());
        return DatabaseManager.getReadRecordDb().insertBookmark(item);
    }

    /** Sets the update state (NewUpDate) of the file's bookmarks, of one book when bookId is given. */
    public void update(String path, String bookId, int state) {
        SQLiteDatabase db = ApplicationInit.appContext.openOrCreateDatabase(ReadRecordDatabase.getDatabaseName(),
                Context.MODE_PRIVATE, null);
        try {
            String where = bookId == null ? "" : " AND BookID = ?";
            Object[] args = bookId == null ? new Object[]{state, StorageUtils.removePathPrefix(path)}
                    : new Object[]{state, StorageUtils.removePathPrefix(path), bookId};
            db.execSQL("UPDATE " + ReadRecordDatabase.getTableName() + " SET NewUpDate = ? WHERE AbsoluteFileName = ?"
                    + where, args);
        } finally {
            db.close();
        }
    }
}
