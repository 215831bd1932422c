/*
 * Exercises the app's local databases through DatabaseManager and the helpers the app calls:
 * chapters and split state, reading history, search history, store keywords and book appraisals.
 * Several tests call DatabaseManager.closeAll between writing and reading. The reads then reopen
 * the files, which proves the rows were stored on disk and not just held by an open helper. Values
 * with apostrophes and a percent sign are read back unchanged.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.bookread.text.AppraisedInfo;
import com.tormelin.db.HistoryDao;
import com.tormelin.favorite.model.FavoriteRecord;
import com.tormelin.netprotocol.NdDataHelper;

import com.tormelin.zone.search.SearchItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import app.storage.StorageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chapter, reading and search-history databases, written and read back through the calls the app makes. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
    }

    private static int count(Cursor c) {
        // Closes the cursor even if getCount throws, so callers can pass a query straight in.
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void chaptersSplitStateAndBookInfoKeepQuotedNamesAndSurviveRestart() {
        // Apostrophes in the path and the names check that these values reach SQL intact.
        String path = "/books/O'Brien's Tale.txt";
        ChapterDbHelper chapters = DatabaseManager.getChapterDb();
        chapters.insertChapter(path, "It's dark", 0L, 0, "Chapter 1", 0);
        chapters.insertChapter(path, "Morning", 1200L, 3, "Chapter 2 'Dawn'", 50);
        chapters.insertSplitState(path, "Chapter 1", 1);
        chapters.insertBookInfo(path, "Chapter 2 'Dawn'", "77", "O'Brien", -1);
        // State 2 (split done) drops the book info of a chapter without index.
        chapters.insertSplitState(path, "Chapter 2 'Dawn'", 2);
        // Closing here makes the reads below come from a reopened database.
        DatabaseManager.closeAll();

        chapters = DatabaseManager.getChapterDb();
        assertEquals(2, count(chapters.queryChapters(path)));
        // A lookup by chapter name finds only Chapter 2 of the two rows.
        assertEquals(1, count(chapters.queryChapters(path, "Chapter 2 'Dawn'")));
        assertEquals(1, chapters.getSplitState(path, "Chapter 1"));
        // A chapter with no split state reads as -1.
        assertEquals(-1, chapters.getSplitState(path, "Chapter 9"));
        assertEquals(0, count(chapters.queryBookInfo(path, "Chapter 2 'Dawn'")));
        // Rows are kept per file path; another book sees none.
        assertEquals(0, count(chapters.queryChapters("/books/other.txt")));
    }

    @Test
    public void unreadBookHasNoHistory() {
        assertNull(DatabaseManager.getReadingDatabase().getHistoryRecordByFile("/books/never read.txt"));
        // The offset of a never-read book reads as 0, not an error.
        assertEquals(0, DatabaseManager.getReadRecordDb().getSectOffset("/books/never read.txt", "x"));
    }

    @Test
    public void theLastUnfinishedBookIsFoundToContinue() {
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath("/books/half read.txt");
        record.setName("Chapter 7");
        record.setProgress(55);
        // Saved through HistoryDao, as the app records a book being read.
        HistoryDao.save(record);

        // The one row the start screen reads to offer the book again.
        Cursor c = DatabaseManager.getInstance().getUnfinishedHistory(1);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(55, c.getInt(c.getColumnIndex("Percentum")));
        } finally {
            c.close();
        }
    }

    @Test
    public void searchHistoryKeepsOneRowPerWordNewestFirstAndFilters() throws Exception {
        SearchItems.saveHistory("clocks");
        // The short sleeps keep the three saves from happening in the same millisecond.
        Thread.sleep(5);
        SearchItems.saveHistory("50% off");
        Thread.sleep(5);
        SearchItems.saveHistory("clocks");

        // The second "clocks" replaced the first rather than adding a row, and being newest it
        // comes first; the empty filter returns every word.
        assertArrayEquals(new String[]{"clocks", "50% off"}, SearchItems.getHistory(""));
        // The filter matches part of a word: "lock" finds "clocks" only.
        assertArrayEquals(new String[]{"clocks"}, SearchItems.getHistory("lock"));
        SearchItems.clearHistory();
        assertEquals(0, SearchItems.getHistory("").length);
    }

    @Test
    public void storeKeywordsAreSavedAndFoundByPart() {
        SearchLocalDb keywords = new SearchLocalDb();
        // Saving a new keyword reports 1.
        assertEquals(1, keywords.saveContent("lighthouse"));
        assertArrayEquals(new String[]{"lighthouse"}, keywords.queryContents("house"));
        keywords.close();
    }

    @Test
    public void appraisalOfABookIsFoundAfterReopenUntilTheFileChangesOrItIsTwoWeeksOld() throws Exception {
        // The apostrophe in the file name becomes part of the path stored in the table.
        File book = new File(StorageUtils.ensureStorageDir(), "O'Hara.txt");
        File old = new File(StorageUtils.ensureStorageDir(), "old.txt");
        try (FileWriter w = new FileWriter(book)) {
            w.write("Chapter 1");
        }
        // Comes before the direct inserts, which create no table of their own.
        assertNull(NdDataHelper.getAppraisedInfo(book.getPath()));
        // Nothing in the app writes appraisals yet: rows go in as the helper's table keeps them.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("AppraisedDB", Context.MODE_PRIVATE, null);
        long now = System.currentTimeMillis();
        // Columns in table order: file path, file length, book id, book name, resource type and
        // save time; the stored length is the file's size at this point.
        db.execSQL("INSERT INTO AppraisedInfo VALUES (?, ?, ?, ?, ?, ?)", new Object[]{book.getPath(), book.length(), "1001", "Keeper", 1, now});
        // The old row is dated 1000 ms past the out-of-date limit; its file is never created, and
        // a length of 0 is stored.
        db.execSQL("INSERT INTO AppraisedInfo VALUES (?, ?, ?, ?, ?, ?)", new Object[]{old.getPath(), 0, "7", "Old", 1, now - NdDataHelper.OUT_DATE_MILLIS - 1000});
        db.close();
        // Closes the app's handles so the helper reopens the database and sees these rows.
        DatabaseManager.closeAll();

        AppraisedInfo info = NdDataHelper.getAppraisedInfo(book.getPath());
        assertEquals("1001 Keeper 1 " + now, info.bookId + " " + info.bookName + " " + info.resType + " " + info.time);
        // Too old, so no info is returned even though the row is there.
        assertNull(NdDataHelper.getAppraisedInfo(old.getPath()));
        try (FileWriter w = new FileWriter(book, true)) {
            w.write("\nmore");
        }
        // Appending changes the file, so its length no longer equals the stored one, and the
        // lookup then returns null.
        assertNull(NdDataHelper.getAppraisedInfo(book.getPath()));
    }
}
