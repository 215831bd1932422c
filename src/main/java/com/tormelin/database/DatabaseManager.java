/*
 * Serves as the single access point for the app's databases: a lazily created DatabaseManager
 * singleton, itself the reading history helper, plus lazily created helpers for read records,
 * chapters, appraisals and the shelf, all held in static fields. A second raw handle on the
 * history file adds a download-task table and backs the statements written here in SQL. Most
 * instance methods forward under other names to inherited history methods or to the shelf DAO;
 * closeAll releases the handles so the getters recreate them on next use.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.chat.smiley.SmileyInfo;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;
import java.util.List;

import app.item.DownloadTaskRecord;
import app.storage.StorageUtils;

/**
 * Hands out the app's databases. The manager itself is the reading history database
 * (ReadingDatabase) with the record, download-task and shelf look-ups that the screens use on it.
 */
public class DatabaseManager extends ReadingDatabase {
    private static final String TASK_TABLE = "download_task";
    private static DatabaseManager instance;
    /**
     * A separate raw handle on the history file, created on first use and closed by closeAll.
     */
    private static SQLiteDatabase historyDb;
    private static ReadRecordDatabase readRecordDb;
    private static ContentDb chapterDb;
    private static AppraisedDbHelper appraisedDb;
    private static BookDao bookDao;

    /** The chapter database, also looked up by file as the content database. */
    public static class ContentDb extends ChapterDbHelper {
        public Cursor query(String fileName, String chapterName) {
            return queryBookInfo(fileName, chapterName);
        }
    }

    /**
     * Private so the singleton comes only from getInstance.
     */
    private DatabaseManager() {
    }

    /** The history database file opened for the statements that ReadingDatabase lacks. */
    static synchronized SQLiteDatabase historyDb() {
        // Opening also creates the download_task table when missing, so every statement that goes
        // through historyDb() can rely on it.
        if (historyDb == null) {
            historyDb = ApplicationInit.appContext.openOrCreateDatabase("myHistroyDB", Context.MODE_PRIVATE, null);
            historyDb.execSQL("CREATE TABLE IF NOT EXISTS " + TASK_TABLE + " (type INTEGER, id TEXT, path TEXT,"
                    + " url TEXT, downloadedSize TEXT, state TEXT, totalSize TEXT, time TEXT, name TEXT, typeName TEXT,"
                    + " category TEXT, priority INTEGER, wifiOnly INTEGER, source TEXT, channel TEXT, statData TEXT);");
        }
        return historyDb;
    }

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Closes everything before recreating the singleton, so a re-init starts from fresh handles.
     */
    public static void init() {
        closeAll();
        getInstance();
    }

    /**
     * Each handle is closed and its field cleared so the next getter opens a new one; bookDao is
     * only dropped, because the handle of its table is closed by BookShelfDatabase.closeDb.
     */
    public static synchronized void closeAll() {
        if (instance != null) {
            instance.closeDatabase();
            instance = null;
        }
        if (historyDb != null) {
            historyDb.close();
            historyDb = null;
        }
        if (readRecordDb != null) {
            readRecordDb.closeDatabase();
            readRecordDb = null;
        }
        if (chapterDb != null) {
            chapterDb.closeDatabase();
            chapterDb = null;
        }
        if (appraisedDb != null) {
            appraisedDb.close();
            appraisedDb = null;
        }
        bookDao = null;
        BookShelfDatabase.closeDb();
    }

    /** After an account switch: the bookmarks and the reading history of the old account go. */
    public static void clearUserData() {
        getReadRecordDb().deleteAll();
        getInstance().markAllHistoryDeleted();
    }

    /**
     * The getters from here to getDownloadDao all return the same singleton under different names.
     */
    public static DatabaseManager getDatabase() {
        return getInstance();
    }

    public static DatabaseManager getReadingDatabase() {
        return getInstance();
    }

    public static DatabaseManager getReadingDb() {
        return getInstance();
    }

    public static DatabaseManager getBookRecordDb() {
        return getInstance();
    }

    public static DatabaseManager getHistoryDb() {
        return getInstance();
    }

    public static DatabaseManager getDownloadManager() {
        return getInstance();
    }

    public static DatabaseManager getDownloadDao() {
        return getInstance();
    }

    /**
     * The helpers below are built on first request and kept until closeAll.
     */
    public static synchronized ReadRecordDatabase getReadRecordDb() {
        if (readRecordDb == null) {
            readRecordDb = new ReadRecordDatabase();
        }
        return readRecordDb;
    }

    public static ReadRecordDatabase getReadRecordDatabase() {
        return getReadRecordDb();
    }

    public static synchronized ContentDb getChapterDb() {
        if (chapterDb == null) {
            chapterDb = new ContentDb();
        }
        return chapterDb;
    }

    public static ContentDb getContentDb() {
        return getChapterDb();
    }

    public static synchronized AppraisedDbHelper getAppraisedDbHelper() {
        if (appraisedDb == null) {
            appraisedDb = new AppraisedDbHelper();
        }
        return appraisedDb;
    }

    /**
     * The DAO is built once and also returned by getBookShelfDatabase, getBookshelfDatabase and
     * getShelfHelper, so all of them share one object.
     */
    public static synchronized BookDao getBookDao() {
        if (bookDao == null) {
            bookDao = new BookDao();
        }
        return bookDao;
    }

    public static BookShelfDatabase getBookShelfDatabase() {
        return getBookDao();
    }

    public static BookshelfDatabase getBookshelfDatabase() {
        return getBookDao();
    }

    public static BookShelfDatabase getShelfHelper() {
        return getBookDao();
    }

    /**
     * A new CursorDatabase on each call; it has no handle of its own and works through
     * historyDb().
     */
    public static CursorDatabase getCursorDatabase() {
        return new CursorDatabase();
    }

    /** The message store of the signed-in user (0 without one). */
    public static MessageMetaDBHelper getMessageHelper() {
        // Without a session the helper is opened for user id 0; a new helper is made on each call,
        // so whoever calls this must close it.
        UserSession session = SessionManager.getSession();
        return new MessageMetaDBHelper(String.valueOf(session == null ? 0L : session.getUserId()));
    }

    public void addRecvMessage(ContentValues values, boolean afterLogin) {
        MessageMetaDBHelper helper = getMessageHelper();
        // The helper is closed even when the insert throws.
        try {
            helper.addRecvMessage(values, afterLogin);
        } finally {
            helper.close();
        }
    }

    /**
     * Closes a cursor handed out by the query methods; a null cursor is allowed.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<SmileyInfo> querySmileys() {
        return getSmileys();
    }

    // Reading records (history table).

    public Cursor queryLatestRecord(String path) {
        // queryLatestRecord and queryHistory return the same file-based history cursor, which the
        // caller must close, for example through closeCursor.
        return getHistoryCursorByFile(path);
    }

    public Cursor queryHistory(String path) {
        return getHistoryCursorByFile(path);
    }

    public Cursor queryRecordByChapter(String path, String chapterName) {
        return getHistoryCursorByChapter(path, chapterName);
    }

    public DownloadTaskRecord getRecord(String path) {
        return getHistoryRecordByFile(path);
    }

    public DownloadTaskRecord queryTask(String bookId) {
        return getHistoryRecordByBook(bookId);
    }

    public boolean insertRecord(String path, String markPlace, long markExcursion, int sectOffset, long readTime,
                                int readNum, int percentum, String chapterName) {
        // Passes the reading position through unchanged to replaceHistoryWithUpdate and returns
        // its result.
        return replaceHistoryWithUpdate(path, markPlace, markExcursion, sectOffset, readTime, readNum, percentum, chapterName);
    }

    public boolean saveRecord(DownloadTaskRecord record) {
        return saveHistory(record);
    }

    /** Keeps the record of an online book also per chapter. */
    public boolean saveRecordCopy(DownloadTaskRecord record) {
        return saveChapterRecord(record);
    }

    public boolean deleteByFile(String path) {
        return deleteHistoryByFile(path);
    }

    public boolean deleteByFileAndChapter(String path, String chapterName) {
        return deleteHistoryByChapter(path, chapterName);
    }

    /** Drops the earlier records of an online book of this zone type. */
    public void saveBookRecord(int zoneMode, String bookIdentity, String bookId) {
        // Deletes the history rows that match both the book id and the zone type.
        historyDb().delete("histroy", "BookID = ? AND type = ?", new String[]{String.valueOf(bookId), String.valueOf(zoneMode)});
    }

    public void updateChapterState(String chapterId, int chapterIndex, String path) {
        ContentValues v = new ContentValues();
        v.put("chapterId", chapterId);
        v.put("ChapterIndex", chapterIndex);
        // Matches AbsoluteFileName against the path with its storage prefix removed by
        // StorageUtils, as updateRecordPosition also does.
        historyDb().update("histroy", v, "AbsoluteFileName = ?", new String[]{StorageUtils.removePathPrefix(path)});
    }

    public void updateRecordPosition(String path, String chapterName, int chapterIndex, int sectOffset) {
        ContentValues v = new ContentValues();
        v.put("ChapterName", chapterName);
        v.put("ChapterIndex", chapterIndex);
        v.put("SectOffset", sectOffset);
        v.put("ReadTime", System.currentTimeMillis());
        historyDb().update("histroy", v, "AbsoluteFileName = ?", new String[]{StorageUtils.removePathPrefix(path)});
    }

    /** After a record of a local book is saved, its shelf entry counts as read. */
    public void updateHistoryState(String path, String bookId, boolean local) {
        // Only local books change the shelf; readFlag is saved through saveItem, so the serialized
        // item and its columns are rewritten together.
        if (!local) {
            return;
        }
        BookShelfItem item = getBookDao().queryBookByPath(path);
        if (item != null) {
            item.readFlag = 1;
            getBookDao().saveItem(item);
        }
    }

    // Shelf look-ups.

    public BookShelfItem getShelfItem(String path) {
        return getBookDao().queryBookByPath(path);
    }

    public ArrayList<BookShelfItem> getShelfItemsByBookId(String bookId) {
        return getBookDao().queryByBookId(bookId);
    }

    public ArrayList<BookShelfItem> queryBookShelfItems(String bookId) {
        return getBookDao().queryByBookId(bookId);
    }

    /** The shelf entries of the book, or null when it is not on the shelf. */
    public ArrayList<BookShelfItem> queryBookShelf(String bookId) {
        // An empty result becomes null here, while queryBookShelfItems returns the empty list.
        ArrayList<BookShelfItem> items = getBookDao().queryByBookId(bookId);
        return items.isEmpty() ? null : items;
    }

    public void setSubscribeState(String path, int state) {
        // The state is set on the deserialized item and saved whole; a path not on the shelf
        // changes nothing.
        BookShelfItem item = getBookDao().queryBookByPath(path);
        if (item != null) {
            item.subscribeState = state;
            getBookDao().saveItem(item);
        }
    }

    public void updateBookExtra(String bookId, String extra) {
        getBookDao().updateExtra(bookId, extra);
    }

    // Download tasks.

    public void insertTask(int type, String id, String path, String url, String downloadedSize, String state,
                           String totalSize, String time, String name, String typeName, String category, int priority,
                           int wifiOnly, String source, String channel, String statData) {
        // One row per call; the table has no key on type, id or path, so calling twice stores two
        // rows.
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("id", id);
        v.put("path", path);
        v.put("url", url);
        v.put("downloadedSize", downloadedSize);
        v.put("state", state);
        v.put("totalSize", totalSize);
        v.put("time", time);
        v.put("name", name);
        v.put("typeName", typeName);
        v.put("category", category);
        v.put("priority", priority);
        v.put("wifiOnly", wifiOnly);
        v.put("source", source);
        v.put("channel", channel);
        v.put("statData", statData);
        historyDb().insert(TASK_TABLE, null, v);
    }

    public void deleteTask(int type, String id, String path) {
        // Type, id and path must all match for a row to be deleted.
        historyDb().delete(TASK_TABLE, "type = ? AND id = ? AND path = ?",
                new String[]{String.valueOf(type), String.valueOf(id), String.valueOf(path)});
    }

    public void updateState(int type, String id, String state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        // Every row with this type and id gets the state, whatever its path.
        historyDb().update(TASK_TABLE, v, "type = ? AND id = ?", new String[]{String.valueOf(type), String.valueOf(id)});
    }

    public void updatePath(int type, String id, String path) {
        ContentValues v = new ContentValues();
        v.put("path", path);
        // Like updateState, sets the path of every row with this type and id.
        historyDb().update(TASK_TABLE, v, "type = ? AND id = ?", new String[]{String.valueOf(type), String.valueOf(id)});
    }

    /** Stores path, url, name, state and sizes of the task. */
    public void updateTask(DownloadData data) {
        ContentValues v = new ContentValues();
        v.put("path", data.getPath());
        v.put("url", data.getUrl());
        v.put("name", data.getName());
        // The state is stored as text, as the table defines it, and queryTasks parses it back with
        // parseInt.
        v.put("state", String.valueOf(data.getState()));
        v.put("downloadedSize", data.getDownloadedSize());
        v.put("totalSize", data.getTotalSize());
        historyDb().update(TASK_TABLE, v, "type = ? AND id = ?",
                new String[]{String.valueOf(data.getType()), String.valueOf(data.getId())});
    }

    public void updateDownloadData(DownloadData data) {
        updateTask(data);
    }

    /** The tasks not yet completed, oldest first: a finished file is a book on the shelf, no longer a download. */
    public ArrayList<DownloadData> queryTasks() {
        ArrayList<DownloadData> tasks = new ArrayList<DownloadData>();
        // Finished tasks are left out by comparing the state text with the completed constant;
        // rows are ordered by the time column, compared as text.
        Cursor c = historyDb().rawQuery("SELECT type, id, path, url, downloadedSize, state, totalSize, name, typeName,"
                + " category, priority, wifiOnly, source, channel, statData FROM " + TASK_TABLE
                + " WHERE state != ? ORDER BY time", new String[]{String.valueOf(DownloadManagerService.STATE_COMPLETED)});
        try {
            while (c.moveToNext()) {
                // Column indexes follow the select list: 5 is the state, parsed to an int, and 10
                // and 11 are priority and wifiOnly.
                tasks.add(DownloadData.fromRow(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), parseInt(c.getString(5)), c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getInt(10), c.getInt(11), c.getString(12), c.getString(13), c.getString(14)));
            }
        } finally {
            // The cursor is closed even when building a task throws.
            c.close();
        }
        return tasks;
    }

    public ArrayList<DownloadData> getAllDownloads() {
        return queryTasks();
    }

    /**
     * A null or non-numeric state such as abc becomes -1 instead of throwing.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }
}
