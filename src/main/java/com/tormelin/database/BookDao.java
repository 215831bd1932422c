package com.tormelin.database;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shelf entries of single book files: read one into an item, store it under another path, set
 * its cover.
 */
public class BookDao extends BookshelfDatabase {
    BookDao() {
    }

    /** Copies the stored entry of path into item; false when none is stored. */
    public boolean readItem(String path, BookShelfItem item) {
        BookShelfItem stored = queryBookByPath(path);
        if (stored == null) {
            return false;
        }
        try {
            for (Class<?> c = BookShelfItem.class; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(item, f.get(stored));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    /** Stores item under path; without replace an entry already there is kept. */
    public boolean saveItem(BookShelfItem item, String path, boolean replace) {
        if (!replace && queryBookByPath(path) != null) {
            return false;
        }
        item.path = path;
        item.key = path;
        return saveItem(item);
    }

    public void setCover(String coverPath, String path) {
        BookShelfItem item = queryBookByPath(path);
        if (item != null) {
            item.coverPath = coverPath;
            saveItem(item);
        }
    }
}
