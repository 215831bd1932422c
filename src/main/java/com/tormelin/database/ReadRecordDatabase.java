/*
 * Stores reading records and bookmarks for local files and online books in one SQLite table. Every
 * instance uses a single static connection, which each constructor call opens if needed and then
 * upgrades through the schema versions in order. Local rows leave url null or empty and are keyed
 * by AbsoluteFileName, with StorageUtils.removePathPrefix applied unless NdbFile reports an ndb
 * file; online rows carry a url and are keyed by BookId. Most deletion is soft: it sets deleteFlag
 * to 1 and stamps LastReadTime, and most reads filter on deleteFlag = 0. Callers close any
 * returned Cursor; methods that consume one close it through closeCursor.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.NdbFile;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.tutil.AppUtil;

import app.item.ItemData;
import app.sql.SqlUtils;
import app.storage.StorageUtils;

import java.util.ArrayList;

/**
 * 阅读记录数据库操作类（共享静态连接）
 */

public class ReadRecordDatabase {
    /**
     * One connection shared by every instance. A constructor call opens the database into this
     * field when no open connection exists, and closeDatabase closes it for all holders.
     */
    private static SQLiteDatabase db;
    private static final String DB_NAME = "myCoolUserDB";
    private static final String TABLE_NAME = "t_Users";

    /**
     * Opens the shared connection only when none is open, so later instances reuse it, then
     * creates the table and runs each upgrade block whose version matches. The blocks are checked
     * in ascending order and each one sets the version the next one tests. A new database at
     * version 0 therefore runs all four blocks in one call and ends at 5, while one already at 5
     * runs none. Any exception is logged and swallowed, so construction never throws; isReady
     * tells whether a connection is open.
     */
    public ReadRecordDatabase() {
        try {
            if (db == null || !db.isOpen())
                db = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            // Columns added later by ALTER TABLE go after these four, giving this column order for
            // select * cursors and for renameBook's positional insert: AbsoluteFileName 0,
            // MarkPlace 1, MarkExcursion 2, SectOffset 3, ReadTime 4, ReadNum 5, Percentum 6,
            // ChapterName 7, ChapterIndex 8, NewUpDate 9, BookID 10, LastReadTime 11, url 12,
            // offset 13, type 14, deleteFlag 15.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS t_Users (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,MarkExcursion long,SectOffset int" + ");"
            );
            if (db.getVersion() == 0) // 1 add new columns:readtime readnum percentum ChapterName
            {
                db.execSQL("alter table t_Users add ReadTime long");
                db.execSQL("alter table t_Users add ReadNum int");
                db.execSQL("alter table t_Users add Percentum int");
                db.execSQL("alter table t_Users add ChapterName VARCHAR");
                // Jumps straight to 2 because version 1 is never written, so the next block, which
                // tests for 2, runs in the same call.
                db.setVersion(2);
            }

            if (db.getVersion() == 2) // 2 add new columns:chapterindex
            {
                db.execSQL("alter table t_Users add ChapterIndex int");
                db.setVersion(3);
            }

            if (db.getVersion() == 3) // 3 add new columns:NewUpDate / BookId / LastReadTime / url / offset / type
            {
                db.execSQL("alter table t_Users add NewUpDate int");
                db.execSQL("alter table t_Users add BookID VARCHAR");
                db.execSQL("alter table t_Users add LastReadTime DateTime");
                db.execSQL("alter table t_Users add url VARCHAR");
                db.execSQL("alter table t_Users add offset int");
                db.execSQL("alter table t_Users add type int");
                db.setVersion(4);
            }

            if (db.getVersion() == 4) // 4 add new columns:deleteFlag
            {
                // DEFAULT 0 makes rows that existed before this column count as live records, and
                // lets insertBookmark leave deleteFlag out of its column list.
                db.execSQL("alter table t_Users add deleteFlag int DEFAULT 0");
                db.setVersion(5);
            }

        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    /**
     * Exposes the fixed table name so other code can build its own queries against the same table.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }

    public static String getDatabaseName() {
        return DB_NAME;
    }

    /**
     * Reports whether a live row exists for the file name with its prefix always removed, even for
     * ndb files. The sectOffset argument is compared with the ChapterIndex column. A query error
     * is logged and yields false, and the cursor is closed on every path.
     */
    private boolean hasRecord(String strFileName, long markExcursion, int sectOffset) {
        boolean bRet = false;
        Cursor cur = null;
        try {
            String fileName = StorageUtils.removePathPrefix(strFileName);
            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where " + "deleteFlag = 0 And "
                            + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' And " + "ChapterIndex = "
                            + sectOffset + ";", null
            );
            if (cur != null && cur.getCount() > 0)
                bRet = true;
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            closeCursor(cur);
        }

        return bRet;
    }

    /**
     * Copies every live row of strFileName under newStrFileName, then soft-deletes the originals.
     * The insert must run first, because once the update sets deleteFlag to 1 the select would
     * find nothing to copy. Both names are bound exactly as given, with no path prefix removed,
     * and any error is only logged.
     */
    public void renameBook(String strFileName, String newStrFileName) {
        try {
            // The insert has no column list, so the select must name all sixteen columns in table
            // order, with the bound new name in the AbsoluteFileName position. A column added to
            // the table must also be added here, or the column counts will no longer match.
            String sql = "insert into " + TABLE_NAME + " select ?"
                    + ",MarkPlace,MarkExcursion,SectOffset,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,NewUpdate,BookID,LastReadTime,url,offset,type,deleteFlag from " + TABLE_NAME + " where AbsoluteFileName =?" + " and deleteFlag=0";
            db.execSQL(sql, new Object[]{newStrFileName, strFileName});
            String sDelete = "update " + TABLE_NAME + " set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " + " where AbsoluteFileName = ?" + " and deleteFlag=0";
            db.execSQL(sDelete, new Object[]{strFileName});
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 获取所有阅读记录
     *
     * @return Cursor
     */
    public Cursor getAllRecords() {
        // Unlike most reads here, this one has no deleteFlag filter, so soft-deleted rows are
        // returned too, sorted by file name. A failed query gives null instead of a cursor.
        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " Order By AbsoluteFileName", null
            );
        } catch (Exception e) {
            // 查询失败时返回 null
        }
        return cur;
    }

    /**
     * Yields one row per BookId among live online records. Count(*) gives how many records the
     * book has, and the two Max columns give its latest ReadTime and LastReadTime. A query error
     * propagates to the caller instead of being logged.
     */
    public Cursor getOnlineRecordGroups() {
        return db.rawQuery(
                " SELECT AbsoluteFileName, Count(*), Max(ReadTime), ChapterName, url, Max(LastReadTime), ChapterIndex, BookId "
                        + " FROM " + TABLE_NAME + " Where deleteFlag = 0 And (Not url isNull) And (url <> '') "
                        + " GROUP BY BookId ", null
        );
    }

    /**
     * Local counterpart of getOnlineRecordGroups: it groups live rows whose url is null or empty
     * by file name and leaves out BookId. The first seven columns keep the same positions as in
     * the online query, but there is no eighth.
     */
    public Cursor getLocalRecordGroups() {
        return db.rawQuery(
                " SELECT AbsoluteFileName, Count(*), Max(ReadTime), ChapterName, url, Max(LastReadTime), ChapterIndex "
                        + " FROM " + TABLE_NAME + " Where deleteFlag = 0 And (url isNull OR url = '') "
                        + " GROUP BY AbsoluteFileName ", null
        );
    }

    /**
     * Returns live rows of both kinds in no set order; errors propagate.
     */
    public Cursor getActiveRecords() {
        return db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " Where deleteFlag = 0 ", null
        );
    }

    /**
     * Returns null when the connection was never opened or when the query fails. A book with no
     * live rows gives an empty cursor rather than null.
     */
    public Cursor getRecordsByBookId(String strBookId) {
        if (db == null)
            return null;

        try {
            return db.rawQuery(
                    " SELECT * FROM " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlUtils.escapeQuotes(strBookId).trim() + "' ;", null
            );

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * Reads column 2, MarkExcursion, from the first live row matching the file name and mark
     * place, using the name as given with no prefix removal. With no match, moveToFirst leaves the
     * cursor before the first row and getLong throws, so the catch returns -1, the same value a
     * query error gives.
     */
    public long getMarkExcursion(String strPathName, String strMarkPlace) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(strPathName)
                            + "' and markPlace=?" + ";", new String[]{String.valueOf(strMarkPlace)}
            );
            if (cur == null)
                return -1;
            cur.moveToFirst();
            return Long.valueOf(cur.getLong(2));
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            closeCursor(cur);
        }

        return -1;
    }

    /**
     * Errors propagate, and the book id is not trimmed, unlike in getRecordsByBookId.
     */
    public Cursor getOnlineRecordsByBookId(String strBookId) {
        return db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + SqlUtils.escapeQuotes(strBookId) + "'", null
        );
    }

    /**
     * Uses the same name rule as stored local rows: the prefix is removed unless NdbFile reports
     * an ndb file.
     */
    public Cursor getLocalRecordsByFile(String strFileName) {
        NdbFile sd = new NdbFile(strFileName);
        if (!sd.isNdb())
            strFileName = StorageUtils.removePathPrefix(strFileName);

        return db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE deleteFlag = 0 And (url isNull Or url = '') And AbsoluteFileName='" + SqlUtils.escapeQuotes(strFileName) + "'", null
        );
    }

    /**
     * Does the same lookup as getMarkExcursion but reads column 3, SectOffset, and binds nothing.
     * No match or an error gives 0, which cannot be told apart from a stored SectOffset of 0.
     */
    public int getSectOffset(String strPathName, String strMarkPlace) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(strPathName) + "' and markPlace='"
                            + SqlUtils.escapeQuotes(strMarkPlace) + "';", null
            );
            if (cur == null)
                return 0;
            cur.moveToFirst();
            return cur.getInt(3);
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            closeCursor(cur);
        }

        return 0;
    }

    /**
     * Flags every listed file inside one transaction. markUpdated catches its own exceptions and
     * returns false, which this loop ignores, so the transaction commits and true comes back even
     * if some entries failed. False results only from a null connection, a null or empty list, or
     * an exception thrown outside markUpdated.
     */
    public boolean markFilesUpdated(ArrayList<String> listPathname) {
        if (db == null)
            return false;

        if (listPathname == null || listPathname.size() == 0)
            return false;

        try {
            db.beginTransaction();
            for (int i = 0; i < listPathname.size(); i++) {
                markUpdated(listPathname.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Sets NewUpDate to -1 on every row for the file, local or online, with no deleteFlag filter,
     * so soft-deleted rows are flagged too. The ndb name rule decides whether the prefix is
     * removed first.
     */
    public boolean markUpdated(String pathname) {
        if (db == null)
            return false;

        try {
            NdbFile sd = new NdbFile(pathname);
            if (!sd.isNdb())
                pathname = StorageUtils.removePathPrefix(pathname);
            db.execSQL("update " + TABLE_NAME + " set NewUpDate=-1 where AbsoluteFileName='" + SqlUtils.escapeQuotes(pathname) + "';");
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Closes the static connection that every instance shares, so all other instances see it
     * closed until a later constructor call reopens it.
     */
    public void closeDatabase() {
        if (db != null && db.isOpen())
            try {
                db.close();
            } catch (Exception e) {
                LogUtil.logError(e);
            }
    }

    /**
     * Skips null and already closed cursors, and a failed close is logged rather than rethrown, so
     * callers can use it freely in finally blocks.
     */
    public void closeCursor(Cursor cur) {
        if (cur != null && !cur.isClosed()) {
            try {
                cur.close();
            } catch (Exception e) {
                LogUtil.logError(cur);
            }
        }

    }

    /**
     * Soft-deletes every row, including rows that are already flagged, whose LastReadTime is then
     * stamped again.
     */
    public boolean deleteAll() {
        try {
            db.execSQL(
                    "Update " + TABLE_NAME + " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') ;"
            );

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Matches strFileName exactly as given, with no prefix removal or trim and regardless of url.
     * The caller must therefore pass the name in the form it is stored.
     */
    public boolean deleteByFileName(String strFileName) {
        try {
            db.execSQL(
                    "Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                            + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(strFileName) + "';"
            );

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Soft-deletes rows of one file at one position, with the prefix always removed. In every
     * branch a row matches either by MarkExcursion and SectOffset together or by offset alone. For
     * example, excursion 10, sectOffset 3 and offset 500 hit both a row holding (10, 3, 0) and a
     * row holding (7, 1, 500).
     */
    public boolean deleteByPosition(String strFileName, String strChapterTitle,
                                    int index, String strChapterPath, long excursion,
                                    int sectOffset, int offset) {
        String fileName = StorageUtils.removePathPrefix(strFileName);
        try {
            // toLowerCase makes the extension test ignore case, so NOVEL.RAR takes this branch.
            // Here .rar rows must also match ChapterName, .epub, .chm and .zip rows must match
            // ChapterIndex, and other files match on the name alone.
            if (fileName.toLowerCase().endsWith(".rar")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim()
                        + "' And " + "ChapterName = '" + SqlUtils.escapeQuotes(strChapterPath) + "' " + "And ((MarkExcursion="
                        + excursion + " And " + "SectOffset = " + sectOffset + ") " + "Or (offset = " + offset + "));");
            } else if (fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".zip")) {
                db.execSQL(
                        "Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                                + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' And " + "ChapterIndex = "
                                + index + " " + "And ((MarkExcursion=" + excursion + " And " + "SectOffset = "
                                + sectOffset + ") " + "Or (offset = " + offset + "));"
                );

            } else {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' And "
                        + "((MarkExcursion=" + excursion + " And " + "SectOffset = " + sectOffset + ") " + "Or (offset = "
                        + offset + "));");
            }

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Soft-deletes all rows for one file, local and online alike, using the ndb name rule and a
     * trimmed name.
     */
    public boolean deleteFile(String strFileName) {
        try {
            NdbFile sd = new NdbFile(strFileName);
            String fileName = strFileName;
            if (!sd.isNdb())
                fileName = StorageUtils.removePathPrefix(strFileName);

            db.execSQL(
                    "Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                            + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "';"
            );

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Soft-deletes, in one statement, the local rows of the file and the online rows carrying the
     * book id. A row qualifies through either half of the Or, so one call clears both kinds of
     * record for a book.
     */
    public boolean deleteBookRecords(String strFileName, String strBookId) {
        try {
            NdbFile sd = new NdbFile(strFileName);
            String fileName = strFileName;
            if (!sd.isNdb())
                fileName = StorageUtils.removePathPrefix(strFileName);
            db.execSQL(
                    "Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                            + " where (AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "'" + " and (url isNull Or url = '')) "
                            + "Or ((Not url isNull And url <> '') And BookId = '" + SqlUtils.escapeQuotes(strBookId).trim() + "');"
            );

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Removes rows outright instead of flagging them. A non-empty book id other than "0" counts as
     * online and goes to deleteOnlineRecord. Otherwise the local row is matched by file name and
     * offset, plus ChapterName for .rar or ChapterIndex for .chm, .epub, .zip and .pdf. Only this
     * method groups .pdf with the chapter-index formats; the other extension checks treat .pdf as
     * a plain file.
     */
    public void deleteRecord(String strBookId, String strFileName, int index,
                             String strChapterPath, int offset) {
        try {
            if (!StringUtil.isEmpty(strBookId) && !strBookId.equals("0")) {
                deleteOnlineRecord(strBookId, index, offset);
            } else {
                NdbFile sd = new NdbFile(strFileName);
                String fileName = strFileName;
                if (!sd.isNdb())
                    fileName = StorageUtils.removePathPrefix(strFileName);
                if (fileName.toLowerCase().endsWith(".rar")) {
                    db.execSQL("Delete from " + TABLE_NAME
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim()
                            + "' " + "And ChapterName = '" + SqlUtils.escapeQuotes(strChapterPath) + "' "
                            + "And offset =" + offset + ";");
                } else if (fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith(".pdf")) {
                    db.execSQL("Delete from " + TABLE_NAME
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim()
                            + "' " + "And ChapterIndex = " + index + " "
                            + "And offset=" + offset + ";");
                } else {
                    db.execSQL("Delete from " + TABLE_NAME
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim()
                            + "' " + " and offset=" + offset + ";");
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    /**
     * Permanently deletes the online rows of the book at one chapter index and offset; excursion
     * and section values play no part.
     */
    public void deleteOnlineRecord(String bookId, int index, int offset) {
        try {
            db.execSQL("Delete from " + TABLE_NAME
                    + " where (Not url isNull) And url <> '' And BookId = '" + SqlUtils.escapeQuotes(bookId).trim() + "' "
                    + " and ChapterIndex = " + index + " " + "And offset=" + offset + ";");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Forwards to deleteByMark with a null url, so the online branch there is never taken and the
     * file-extension rules decide the match. Its first argument is passed on as the file name.
     */
    public boolean deleteBookmark(String bookId, String bookKey, int bookType, String chapterPath, long indexId,
                                  int offset, int index) {
        return deleteByMark(bookId, bookKey, null, index, offset, chapterPath);
    }

    /**
     * True when no live row of the file uses this SectOffset, following isSectOffsetFree, which
     * also returns true when its query fails.
     */
    public boolean isBookmarkAbsent(String absoluteFileName, int startSectOffset) {
        return isSectOffsetFree(absoluteFileName, startSectOffset);
    }

    /**
     * Soft-deletes by an exact offset match. A non-empty url selects the online form, which
     * matches bookKey against BookId together with the chapter index. Otherwise .rar rows also
     * need ChapterName, .epub, .chm and .zip rows need ChapterIndex, and other files need only the
     * name. The prefix is always removed and the name is not trimmed; == is SQLite's equality
     * operator.
     */
    public boolean deleteByMark(String strFileName, String bookKey,
                                String strUrl, int index, long offset, String strChapterPath) {
        try {
            String fileName = StorageUtils.removePathPrefix(strFileName);

            String strCondition = " And offset == " + offset;

            if (strUrl != null && !strUrl.equals("")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where BookId = '" + SqlUtils.escapeQuotes(bookKey) + "'"
                        + " And ChapterIndex = " + index + strCondition + ";");
            } else if (fileName.toLowerCase().endsWith(".rar")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + "And ChapterName = '"
                        + SqlUtils.escapeQuotes(strChapterPath) + "' " + strCondition + ";");
            } else if (fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".zip")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + "And ChapterIndex = "
                        + index + strCondition + ";");
            } else {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + strCondition + ";");
            }

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Soft-deletes rows that fall inside a span from a start position to an end position. The url,
     * .rar, chapter-index and plain-file branches are the same as in deleteByMark; only the
     * condition differs.
     */
    public boolean deleteRange(String strFileName, String bookKey, String strUrl, int index,
                               String strChapterPath, long startExcursion, int startSectOffset, long endExcursion,
                               int endSectOffset, int startOffset, int endOffset) {
        try {
            String fileName = StorageUtils.removePathPrefix(strFileName);

            String strCondition;
            // Example: start and end excursion both 10, sections 2 and 5, offsets 100 and 200
            // select MarkExcursion 10 with SectOffset 2, 3 or 4, or an offset from 100 to 199.
            // When endSectOffset is not above startSectOffset, or the excursions differ, only
            // SectOffset >= start is kept at the start excursion. In all three cases the offset
            // range includes its start and excludes its end.
            if (startExcursion == endExcursion) {
                if (endSectOffset > startSectOffset) {
                    strCondition = " And ((MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset
                            + " And SectOffset < " + endSectOffset + ") " + "  Or (offset >= " + startOffset + " And offset < "
                            + endOffset + "))";
                } else {
                    strCondition = " And ((MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset
                            + ") " + "  Or (offset >= " + startOffset + " And offset < " + endOffset + "))";
                }
            } else {
                strCondition = " And ((MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset + ") "
                        + "  Or (offset >= " + startOffset + " And offset < " + endOffset + "))";
            }

            if (strUrl != null && !strUrl.equals("")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where BookId = '" + SqlUtils.escapeQuotes(bookKey) + "'" + " And ChapterIndex = " + index
                        + strCondition + ";");
            } else if (fileName.toLowerCase().endsWith(".rar")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + "And ChapterName = '"
                        + SqlUtils.escapeQuotes(strChapterPath) + "' " + strCondition + ";");
            } else if (fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".zip")) {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + "And ChapterIndex = "
                        + index + strCondition + ";");
            } else {
                db.execSQL("Update " + TABLE_NAME + " Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + strCondition + ";");
            }

            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Lists the BookID of every live online row, sorted, with one entry per row, so a book with
     * three records appears three times. Returns null, never an empty list, when there are no
     * rows, no connection, or a query error.
     */
    public ArrayList<String> getOnlineBookIds() {
        if (db == null)
            return null;

        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    " Select BookID from " + TABLE_NAME + " " + "WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) " + "Order By BookID ",
                    null
            );
            ArrayList<String> listRet = null;
            if (cur != null && cur.getCount() > 0) {
                listRet = new ArrayList<String>();
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    listRet.add(cur.getString(0));
                    cur.moveToNext();
                }
                return listRet;
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        } finally {
            closeCursor(cur);
        }

        return null;
    }

    /**
     * Needs at least one non-empty argument, else it returns null. With a url, the book id comes
     * from AppUtil.extractBookId when not given, and rows match by BookId with no url test.
     * Without a url, rows match by file name with the prefix removed, and the ndb rule is not
     * applied.
     */
    public Cursor queryRecords(String strAbsoluteFileName, String strBookId, String strUrl) {
        if (StringUtil.isEmpty(strAbsoluteFileName) && StringUtil.isEmpty(strBookId) && StringUtil.isEmpty(strUrl))
            return null;

        try {
            if (strUrl != null && !strUrl.equals("")) {
                if (StringUtil.isEmpty(strBookId))
                    strBookId = AppUtil.extractBookId(strUrl);
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlUtils.escapeQuotes(strBookId) + "';", null
                );
            } else {
                strAbsoluteFileName = StorageUtils.removePathPrefix(strAbsoluteFileName);
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(strAbsoluteFileName) + "';", null
                );
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * Returns live rows of one chapter: by BookId and ChapterIndex when a url is given, by
     * ChapterName for .rar, by ChapterIndex for .epub, .chm and .zip, and the whole file
     * otherwise. It returns null when both the file name and the book id are empty, or when the
     * query fails.
     */
    public Cursor queryRecordsByChapter(String strAbsoluteFileName, String strBookId, String strUrl, int index, String strOrigChapterName) {
        if (StringUtil.isEmpty(strAbsoluteFileName) && StringUtil.isEmpty(strBookId))
            return null;

        try {
            strAbsoluteFileName = StorageUtils.removePathPrefix(strAbsoluteFileName);

            if (strUrl != null && !strUrl.equals("")) {
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlUtils.escapeQuotes(strBookId) + "'" + " And ChapterIndex = " + index + ";", null
                );
            } else if (strAbsoluteFileName.toLowerCase().endsWith(".rar")) {
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(strAbsoluteFileName) + "' And ChapterName = '" + SqlUtils.escapeQuotes(strOrigChapterName) + "';", null
                );
            } else if (strAbsoluteFileName.toLowerCase().endsWith(".epub") || strAbsoluteFileName.toLowerCase().endsWith(".chm") || strAbsoluteFileName.toLowerCase().endsWith(".zip")) {
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(strAbsoluteFileName) + "' And ChapterIndex = " + index + ";", null
                );
            } else {
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(strAbsoluteFileName) + "';", null
                );
            }

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * Reads the same span that deleteRange flags, except that the section part also requires
     * offset <= 0, so a row with a positive offset can match only through the offset range. With
     * excursion 10 at both ends, sections 2 and 5 and offsets 100 and 200, a row (10, 3, offset 0)
     * matches but (10, 3, offset 50) does not.
     */
    public Cursor queryRecordsByRange(String strAbsoluteFileName, String strBookId, String strUrl, int index,
                                      String strOrigChapterName, long startExcursion, int startSectOffset, long endExcursion, int endSectOffset,
                                      int startOffset, int endOffset) {
        if (StringUtil.isEmpty(strAbsoluteFileName) && StringUtil.isEmpty(strBookId))
            return null;

        try {
            String fileName = StorageUtils.removePathPrefix(strAbsoluteFileName);

            String strCondition;
            if (startExcursion == endExcursion) {
                if (endSectOffset > startSectOffset) {
                    strCondition = " And ((offset <= 0 And MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset
                            + " And SectOffset < " + endSectOffset + ") " + "  Or (offset >= " + startOffset + " And offset < "
                            + endOffset + "))";
                } else {
                    strCondition = " And ((offset <= 0 And MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset
                            + ") " + "  Or (offset >= " + startOffset + " And offset < " + endOffset + "))";
                }
            } else {
                strCondition = " And ((offset <= 0 And MarkExcursion = " + startExcursion + " And SectOffset >= " + startSectOffset + ") "
                        + "  Or (offset >= " + startOffset + " And offset < " + endOffset + "))";
            }

            if (strUrl != null && !strUrl.equals("")) {// online txt
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlUtils.escapeQuotes(strBookId) + "'" + " And ChapterIndex = "
                                + index + strCondition + ";", null
                );
            } else if (fileName.toLowerCase().endsWith(".rar")) { // rar
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' And ChapterName = '" + SqlUtils.escapeQuotes(strOrigChapterName) + "' " + strCondition + ";", null
                );
            } else if (fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".zip")) { // epub/chm/zip
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' And ChapterIndex = "
                                + index + strCondition + ";", null
                );
            } else {
                return db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "' " + strCondition + ";", null
                );
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * Builds one key per live online row by joining BookID, ChapterIndex and MarkPlace with no
     * separator, after passing both strings through SqlUtils.escapeQuotes. It returns null when
     * there are no rows, no connection, or a query error.
     */
    public ArrayList<String> getBookKeys() {
        if (db == null)
            return null;

        ArrayList<String> listKeys = null;
        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    " Select BookID, ChapterIndex, MarkPlace from " + TABLE_NAME + " " + "WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) " + "Order By BookID ",
                    null
            );
            if (cur != null && cur.getCount() > 0) {
                listKeys = new ArrayList<String>();
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    listKeys.add(SqlUtils.escapeQuotes(cur.getString(0)) + cur.getInt(1) + SqlUtils.escapeQuotes(cur.getString(2)));
                    cur.moveToNext();
                }
                return listKeys;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        } finally {
            closeCursor(cur);
        }
        return null;
    }

    /**
     * Reports whether a live row of the file, named by the ndb rule, matches either MarkExcursion
     * and SectOffset together or an offset equal to startSectOffset. Errors are logged and give
     * false.
     */
    public boolean hasBookmark(String strAbsoluteFileName, long startExcursion, int startSectOffset) {
        boolean bRet = false;
        Cursor cur = null;
        try {
            String fileName = strAbsoluteFileName;
            NdbFile sd = new NdbFile(strAbsoluteFileName);
            if (!sd.isNdb())
                fileName = StorageUtils.removePathPrefix(strAbsoluteFileName);
            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim()
                            + "' And " + "((MarkExcursion=" + startExcursion + " And " + "SectOffset = " + startSectOffset + ") "
                            + "Or (offset = " + startSectOffset + "));", null
            );
            if (cur != null && cur.getCount() > 0)
                bRet = true;
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            closeCursor(cur);
        }

        return bRet;
    }

    /**
     * Maps ItemData onto the columns: author to the file, label to MarkPlace, lastModified to
     * MarkExcursion, rank to SectOffset, timestamp to ReadTime, score to Percentum, index to
     * ChapterIndex, hint to ChapterName, key to BookID, iconName to LastReadTime, summary to url,
     * count to offset, type to type, and visibility to NewUpDate. deleteFlag takes its default of
     * 0 and ReadNum stays unset.
     */
    public boolean insertBookmark(ItemData item) {
        try {
            String strFileName = item.getAuthor();

            NdbFile sd = new NdbFile(item.getAuthor());
            if (!sd.isNdb())
                strFileName = StorageUtils.removePathPrefix(item.getAuthor());

            // Deleting any matching row first makes a repeated insert replace the record rather
            // than add a second one. deleteRecord receives the raw author path and applies the
            // name rule itself.
            deleteRecord(item.getKey(), item.getAuthor(), item.getIndex(), item.getHint(), item.getCount());

            String lastUpdateTime = item.getIconName();
            Object[] bindArgs;
            // An empty time inlines SQLite's current local time as an expression, while a given
            // time is bound as a parameter. For that reason bindArgs and the placeholder must
            // always change together.
            if (StringUtil.isEmpty(lastUpdateTime)) {
                lastUpdateTime = "datetime('now', 'localtime')";
                bindArgs = new Object[0];
            } else {
                bindArgs = new Object[]{lastUpdateTime};
                lastUpdateTime = "?";
            }

            String strSql = "insert into " + TABLE_NAME + "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,"
                    + "ChapterIndex,ChapterName, BookID, LastReadTime, url, offset,type,NewUpDate)" + "values('" + SqlUtils.escapeQuotes(strFileName) + "','"
                    + SqlUtils.escapeQuotes(item.getLabel()) + "'," + item.getLastModified() + "," + item.getRank() + ","
                    + item.getTimestamp() + "," + item.getScore() + "," + item.getIndex() + ", '"
                    + SqlUtils.escapeQuotes(item.getHint()) + "', '" + SqlUtils.escapeQuotes(item.getKey()) + "', " + lastUpdateTime
                    + ", '" + SqlUtils.escapeQuotes(item.getSummary()) + "'," + item.getCount() + "," + item.getType() + ","
                    + item.getVisibility() + ")";

            db.execSQL(strSql, bindArgs);
            LogUtil.logInfo("addBookmark success");
            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return false;
    }

    /**
     * Only the book id, chapter index and offset enter the query, and a query error returns false.
     */
    public boolean hasOnlineRecord(String strBookId, int nChapterIndex,
                                   String strAbsoluteFileName, long startExcursion, int startSectOffset, int nOffset) {
        boolean bRet = false;
        Cursor cur = null;
        try {
            cur = db.rawQuery(

                    "select * from " + TABLE_NAME + " where deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + SqlUtils.escapeQuotes(strBookId).trim() + "' " + " and ChapterIndex = " + nChapterIndex
                            + " And offset=" + nOffset + ";", null
            );
            if (cur != null && cur.getCount() > 0)
                bRet = true;
        } catch (Exception e) {
            LogUtil.logException(e);
            return false;
        } finally {
            closeCursor(cur);
        }

        return bRet;
    }

    /**
     * Checks for a live local row of the file, named by the ndb rule, whose offset equals the
     * markPlace argument. .rar rows must also match ChapterName, and .chm, .epub and .zip rows
     * ChapterIndex.
     */
    public boolean hasLocalRecord(String strAbsoluteFileName, String strOrigChapterName,
                                  int chapterIndex, String strBookId, long startExcursion, int startSectOffset,
                                  int markPlace) {
        boolean bRet = false;
        Cursor cur = null;
        try {
            String fileName = strAbsoluteFileName;
            NdbFile sd = new NdbFile(strAbsoluteFileName);
            if (!sd.isNdb())
                fileName = StorageUtils.removePathPrefix(strAbsoluteFileName);
            if (fileName.toLowerCase().endsWith(".rar")) {
                cur = db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' And "
                                + "ChapterName = '" + SqlUtils.escapeQuotes(strOrigChapterName) + "' And " + "offset =" + markPlace
                                + ";", null
                );
            } else if (fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip")) {
                cur = db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' And " + "ChapterIndex = "
                                + chapterIndex + " And " + "offset=" + markPlace + ";", null
                );
            } else {
                cur = db.rawQuery(
                        "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' "
                                + " and offset=" + markPlace + ";", null
                );
            }

            if (cur != null && cur.getCount() > 0)
                bRet = true;
        } catch (Exception e) {
            LogUtil.logException(e);
            return false;
        } finally {
            closeCursor(cur);
        }

        return bRet;
    }

    /**
     * True only while the shared connection exists and is open, which reflects whether the
     * constructor's open succeeded and whether closeDatabase has run since.
     */
    public boolean isReady() {
        return db != null && db.isOpen();
    }

    /**
     * Returns true when no live row of the file has this SectOffset, and also when the query
     * throws. A null cursor or any match gives false.
     */
    public boolean isSectOffsetFree(String absoluteFileName, int startSectOffset) {
        Cursor cur = null;
        try {
            String fileName = absoluteFileName;
            NdbFile sd = new NdbFile(absoluteFileName);
            if (!sd.isNdb())
                fileName = StorageUtils.removePathPrefix(absoluteFileName);
            cur = db.rawQuery(
                    "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName).trim() + "' "
                            + " and SectOffset=" + startSectOffset + ";", null
            );
            if (cur != null && cur.getCount() == 0)
                return true;
        } catch (Exception e) {
            LogUtil.logException(e);
            // 查询失败时视为空闲
            return true;
        } finally {
            closeCursor(cur);
        }

        return false;
    }
}
