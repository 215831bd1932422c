/*
 * Holds one shared HistoryDao and one shared BookMarkDb, both created with the class, and a
 * start-up hook that fetches both database handles from DatabaseManager; open() does the same as
 * init().
 */
package com.tormelin.db;

import com.tormelin.database.DatabaseManager;

/**
 * Opens the history and bookmark databases for the reader's record helpers.
 */
public class DbManager {
    private static final HistoryDao historyDao = new HistoryDao();
    private static final BookMarkDb bookMarkDb = new BookMarkDb();

    public static void init() {
        DatabaseManager.getInstance();
        DatabaseManager.getReadRecordDb();
    }

    public static void open() {
        init();
    }

    public static HistoryDao getHistoryDao() {
        return historyDao;
    }

    public static BookMarkDb getBookMarkDb() {
        return bookMarkDb;
    }
}
