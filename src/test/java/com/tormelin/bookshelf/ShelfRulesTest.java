/*
 * Tests the shelf's rules without any screen. It checks which folders and files the scan filter
 * takes, built from the same resource arrays as the presenter's filter. It checks how the sort
 * modes and the folder placement order the root listing, using modified times and history records.
 * It also checks that a stored row whose data no longer reads back as a shelf item leaves the
 * other books listed. The databases and both settings are reset before and after each test,
 * because the database singletons and the settings object outlive the test's application.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.HistoryDao;
import com.tormelin.favorite.model.FavoriteRecord;
import com.tormelin.setting.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.StorageUtils;

import static org.junit.Assert.assertEquals;

/** What the shelf scan takes in, and the orders the sort window offers. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    /**
     * Each test writes its books and folders into the app's storage folder.
     */
    private final File root = new File(StorageUtils.ensureStorageDir());

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
        // The settings object outlives the test's application: put the sort choice back.
        com.tormelin.setting.AppSettings.getInstance().setSortMode(0);
        com.tormelin.setting.AppSettings.getInstance().setFolderSiteMode(0);
    }

    /**
     * Makes a folder, or an empty file with its parent folders, and returns it either way.
     */
    private File make(String name, boolean dir) throws Exception {
        File f = new File(root, name);
        if (dir) {
            f.mkdirs();
        } else {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        return f;
    }

    @Test
    public void shelfFilterTakesBookFilesAndFoldersButNotHiddenExcludedOrOtherFiles() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Built from the same arrays as BookShelfPresenter builds its scan filter.
        BookFileFilter filter = new BookFileFilter(res.getStringArray(R.array.bookShelfFilter),
                res.getStringArray(R.array.bookShelfIncludeFolder), res.getStringArray(R.array.list_file));
        List<String> shown = new ArrayList<>();
        for (String name : new String[]{"novels", "download", "download/adv", "temp", "cache", ".hidden"}) {
            if (filter.filter(make(name, true)) == BookFileFilter.FilterResult.NeedDisplay) shown.add(name + "/");
        }
        for (String name : new String[]{"A.TXT", "b.epub", "c.pdf", ".d.txt", "e.zip", "txt"}) {
            if (filter.filter(make(name, false)) == BookFileFilter.FilterResult.NeedDisplay) shown.add(name);
        }
        // Expected: the novels and download folders, but not download/adv, temp, cache or the
        // hidden folder. Files: A.TXT with its upper-case extension, b.epub and e.zip, but not
        // c.pdf, the hidden .d.txt or a bare file named txt.
        assertEquals(Arrays.asList("novels/", "download/", "A.TXT", "b.epub", "e.zip"), shown);
    }

    /**
     * Lists the root class's display names in the shelf's current sort, so each settings change
     * shows up in the next call.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (BookShelfItem item : BookshelfManager.listItems(AppConstants.rootBookClass, true)) {
            names.add(BookPathUtil.formatName(item.path));
        }
        return names;
    }

    /**
     * Saves a history record, whose time is what the read-time sort uses.
     */
    private void read(File book, long time) {
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath(book.getAbsolutePath());
        record.setTime(time);
        HistoryDao.save(record);
    }

    @Test
    public void sortModesOrderBooksAndPlaceFolders() throws Exception {
        File b = make("b.txt", false), a = make("A.txt", false), c = make("c.txt", false);
        b.setLastModified(3000L);
        a.setLastModified(1000L);
        c.setLastModified(2000L);
        for (File f : new File[]{b, a, c}) {
            BookshelfManager.addBook(f.getAbsolutePath());
        }
        // Zoo is a shelf group held in the database, not a folder on disk, and it is listed among
        // the books.
        DatabaseManager.getBookShelfDatabase().createGroup("/" + AppConstants.rootBookClass + "/Zoo", "Zoo", AppConstants.rootBookClass);
        read(a, 200L);
        read(c, 100L);
        AppSettings settings = AppSettings.getInstance();

        // In mode 0 the folder comes first, then the books by name.
        assertEquals(Arrays.asList("Zoo", "A", "b", "c"), names());
        settings.setSortMode(1);
        // In mode 1 the books are ordered newest modified first: b at 3000, c at 2000, A at 1000.
        assertEquals(Arrays.asList("Zoo", "b", "c", "A"), names());
        settings.setSortMode(2);
        settings.setFolderSiteMode(1);
        // In mode 2 the order is by read time, newest first: A read at 200, c at 100, and b, never
        // read, after them. With folder mode 1 the folder moves after the books.
        assertEquals(Arrays.asList("A", "c", "b", "Zoo"), names());
    }

    @Test
    public void aStoredRowThatNoLongerReadsBackHidesNoOtherBook() throws Exception {
        // Opening the shelf database once creates its tables, and closing it lets a separate
        // handle write a raw row into it.
        DatabaseManager.getBookShelfDatabase();
        DatabaseManager.closeAll();
        // A row kept from an older version whose stored data is not a shelf item.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The row's data is a serialised String, so reading it back yields no shelf item.
        out.writeObject("old item");
        out.close();
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("myBookShelfDB", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO bookshelf (path, category, name, type, data) VALUES (?, ?, ?, 0, ?)",
                new Object[]{"/old.txt", AppConstants.rootBookClass, "old", bytes.toByteArray()});
        db.close();
        BookshelfManager.addBook(make("A.txt", false).getAbsolutePath());

        // Only A is expected, so the row that cannot be read back leaves the book added after it
        // listed.
        assertEquals(Arrays.asList("A"), names());
    }
}
