/*
 * Keeps shelf items in one SQLite table of a private database file, opened once and shared by
 * every instance through a static handle. Each row holds the whole item as Java-serialized bytes
 * plus copied columns used in WHERE clauses; reads always deserialize the data column, so the
 * copied columns serve only the lookups. Item changes go through saveItem, which rewrites the
 * bytes and the copied columns together.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The bookshelf table (myBookShelfDB): one row per book or folder, keyed by path. The item is
 * stored whole (serialized); category, name, type, bookId and url are kept as columns for the
 * look-ups.
 */
public class BookShelfDatabase {
    private static final String TABLE = "bookshelf";
    /**
     * Shared by all instances; null until the first constructor call and again after closeDb.
     */
    private static SQLiteDatabase db;

    /**
     * The first instance opens the file and creates the table; later ones reuse the open handle.
     */
    BookShelfDatabase() {
        if (db == null) {
            db = ApplicationInit.appContext.openOrCreateDatabase("myBookShelfDB", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (path TEXT PRIMARY KEY, category TEXT,"
                    + " name TEXT, type INTEGER, bookId TEXT, url TEXT, locked INTEGER DEFAULT 0, extra TEXT,"
                    + " data BLOB);");
        }
    }

    static synchronized void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    static SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Reads only the data column and deserializes each row; a row that fails to read is skipped,
     * so the list can be shorter than the row count, and a failure while reading the cursor
     * returns what was read so far.
     */
    private static ArrayList<BookShelfItem> query(String where, String... args) {
        ArrayList<BookShelfItem> items = new ArrayList<BookShelfItem>();
        Cursor c = db.query(TABLE, new String[]{"data"}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
                    items.add((BookShelfItem) in.readObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return items;
    }

    public ArrayList<BookShelfItem> getAllItems() {
        return query(null);
    }

    public BookShelfItem queryBookByPath(String path) {
        // String.valueOf turns a null path into the text null, so binding the argument does not
        // fail.
        ArrayList<BookShelfItem> items = query("path = ?", String.valueOf(path));
        return items.isEmpty() ? null : items.get(0);
    }

    public ArrayList<BookShelfItem> queryBooksByUrl(String url) {
        return query("url = ?", String.valueOf(url));
    }

    public ArrayList<BookShelfItem> queryByBookId(String bookId) {
        return query("bookId = ?", String.valueOf(bookId));
    }

    /** Inserts or replaces the item under its path. */
    public boolean saveItem(BookShelfItem item) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            out.close();
            ContentValues v = new ContentValues();
            v.put("path", item.path);
            v.put("category", item.category);
            v.put("name", item.name);
            v.put("type", item.type);
            v.put("bookId", item.bookId);
            // The url column takes the download url, or the read url when that is empty, so
            // queryBooksByUrl finds an item by either.
            v.put("url", TextUtils.isEmpty(item.downloadUrl) ? item.readUrl : item.downloadUrl);
            v.put("data", bytes.toByteArray());
            // Update first and insert only when no row had this path, giving insert-or-replace
            // keyed on path; columns not set here, such as locked and extra, keep their values on
            // update.
            if (db.update(TABLE, v, "path = ?", new String[]{item.path}) > 0) {
                return true;
            }
            return db.insert(TABLE, null, v) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteItem(String path) {
        db.delete(TABLE, "path = ?", new String[]{String.valueOf(path)});
    }

    public void updatePath(String oldPath, String newPath) {
        BookShelfItem item = queryBookByPath(oldPath);
        if (item != null) {
            ContentValues v = new ContentValues();
            v.put("path", newPath);
            // The row is moved to the new key first, replacing any row already there, then
            // saveItem rewrites the stored item so its own path and key match the row.
            db.updateWithOnConflict(TABLE, v, "path = ?", new String[]{String.valueOf(oldPath)},
                    SQLiteDatabase.CONFLICT_REPLACE);
            item.path = newPath;
            item.key = newPath;
            saveItem(item);
        }
    }

    public void updateStatus(String path, int bookType, int bookState) {
        BookShelfItem item = queryBookByPath(path);
        if (item != null) {
            item.bookType = bookType;
            item.bookState = bookState;
            saveItem(item);
        }
    }

    /** Sets the tag of the books with this id. */
    public void updateTag(String bookId, String tag) {
        for (BookShelfItem item : queryByBookId(bookId)) {
            item.tag = tag;
            saveItem(item);
        }
    }

    public void updateLocked(String path, String bookId, boolean locked) {
        ContentValues v = new ContentValues();
        v.put("locked", locked ? 1 : 0);
        db.update(TABLE, v, "path = ? AND bookId = ?", new String[]{String.valueOf(path), String.valueOf(bookId)});
    }

    /** Keeps server data about the books with this id. */
    public void updateExtra(String bookId, String extra) {
        ContentValues v = new ContentValues();
        v.put("extra", extra);
        db.update(TABLE, v, "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /** A folder at path ("category/name", with or without the leading "/") exists. */
    public boolean groupExists(String path) {
        // Both spellings are tried: for a/b the query matches a folder stored as /a/b or as a/b.
        String p = path.startsWith("/") ? path : "/" + path;
        return !query("type = ? AND (path = ? OR path = ?)", String.valueOf(BookShelfItem.TYPE_FOLDER), p, path).isEmpty();
    }

    public boolean nameExists(String category, String name) {
        return !query("category = ? AND name = ?", String.valueOf(category), String.valueOf(name)).isEmpty();
    }

    /** Creates the folder; null when it cannot be stored. */
    public BookShelfItem createGroup(String path, String name, String category) {
        BookShelfItem item = new BookShelfItem(path);
        item.type = BookShelfItem.TYPE_FOLDER;
        item.name = name;
        item.category = category;
        item.lastModified = System.currentTimeMillis();
        // The new folder is returned only when the write succeeds, with lastModified set to the
        // creation time.
        return saveItem(item) ? item : null;
    }
}
