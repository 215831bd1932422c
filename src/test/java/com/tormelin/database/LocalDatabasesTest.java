package com.tormelin.database;

import android.database.Cursor;

import com.tormelin.zone.search.SearchItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void chaptersSplitStateAndBookInfoKeepQuotedNamesAndSurviveRestart() {
        String path = "/books/O'Brien's Tale.txt";
        ChapterDbHelper chapters = DatabaseManager.getChapterDb();
        chapters.insertChapter(path, "It's dark", 0L, 0, "Chapter 1", 0);
        chapters.insertChapter(path, "Morning", 1200L, 3, "Chapter 2 'Dawn'", 50);
        chapters.insertSplitState(path, "Chapter 1", 1);
        chapters.insertBookInfo(path, "Chapter 2 'Dawn'", "77", "O'Brien", -1);
        // State 2 (split done) drops the book info of a chapter without index.
        chapters.insertSplitState(path, "Chapter 2 'Dawn'", 2);
        DatabaseManager.closeAll();

        chapters = DatabaseManager.getChapterDb();
        assertEquals(2, count(chapters.queryChapters(path)));
        assertEquals(1, count(chapters.queryChapters(path, "Chapter 2 'Dawn'")));
        assertEquals(1, chapters.getSplitState(path, "Chapter 1"));
        assertEquals(-1, chapters.getSplitState(path, "Chapter 9"));
        assertEquals(0, count(chapters.queryBookInfo(path, "Chapter 2 'Dawn'")));
        assertEquals(0, count(chapters.queryChapters("/books/other.txt")));
    }

    @Test
    public void unreadBookHasNoHistory() {
        assertNull(DatabaseManager.getReadingDatabase().getHistoryRecordByFile("/books/never read.txt"));
        assertEquals(0, DatabaseManager.getReadRecordDb().getSectOffset("/books/never read.txt", "x"));
    }

    @Test
    public void searchHistoryKeepsOneRowPerWordNewestFirstAndFilters() throws Exception {
        SearchItems.saveHistory("clocks");
        Thread.sleep(5);
        SearchItems.saveHistory("50% off");
        Thread.sleep(5);
        SearchItems.saveHistory("clocks");

        assertArrayEquals(new String[]{"clocks", "50% off"}, SearchItems.getHistory(""));
        assertArrayEquals(new String[]{"clocks"}, SearchItems.getHistory("lock"));
        SearchItems.clearHistory();
        assertEquals(0, SearchItems.getHistory("").length);
    }
}
