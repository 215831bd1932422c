package com.tormelin.bookread.ndb.db;

import com.tormelin.database.DatabaseManager;

/** Opens the book databases at start, off the main thread. */
public class NdbDbInitializer {

    public static void init() {
        DatabaseManager.getReadingDatabase();
        DatabaseManager.getReadRecordDatabase();
        DatabaseManager.getBookShelfDatabase();
    }
}
