package com.tormelin.database;

/**
 * The bookshelf table as the favourites screens reach it.
 */
public class BookshelfDatabase extends BookShelfDatabase {
    BookshelfDatabase() {
    }
}
