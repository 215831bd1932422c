/*
 * Saves online book 1001 through BookSaver against the stub server, then checks the .ndl file on
 * disk, its shelf entry and the book id read back from it. Databases are closed before and after,
 * so each test opens them afresh.
 */
package com.tormelin.bookread.offline;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An online book put on the shelf: its info comes from the server (40004) and is packed as a .ndl file. */
@RunWith(RobolectricTestRunner.class)
public class BookSaverTest {

    @Before
    public void setUp() throws Exception {
        DatabaseManager.closeAll();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManager.closeAll();
    }

    @Test
    public void savesServerBookInfoAsShelfBook() throws Exception {
        BookSaver.doSaveBook(false, "Lighthouse", "1001", 0, "ndaction:readonline(bookid=1001)", false, "");

        // The path is named after the server's title, not the name passed to doSaveBook, which is
        // why the full title is used here.
        String ndl = BookSaver.getNdlPath("The Lighthouse Keeper");
        assertTrue(new File(ndl).isFile());
        assertTrue(BookshelfManager.isOnShelf(ndl));
        BookInfo info = BookSaver.readBookInfo(ndl);
        assertEquals("1001", info.getBookId());
    }
}
