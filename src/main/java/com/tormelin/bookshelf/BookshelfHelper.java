package com.tormelin.bookshelf;

/** Shelf chores of the readers. */
public class BookshelfHelper {
    /** Marks a shelf book as opened: it loses its new flag. */
    public static void record(String path) {
        if (path != null && BookshelfManager.isOnShelf(path)) {
            BookshelfManager.clearNewFlag(path);
        }
    }
}
