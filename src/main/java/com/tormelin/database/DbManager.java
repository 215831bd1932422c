package com.tormelin.database;

import android.database.Cursor;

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

    private static boolean exists(String where, String... args) {
        Cursor c = DatabaseManager.historyDb().rawQuery("SELECT 1 FROM histroy WHERE deleteFlag = 0 AND (" + where + ") LIMIT 1", args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
