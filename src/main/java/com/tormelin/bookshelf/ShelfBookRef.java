/*
 * Pairs a shelf item with a sort position and an optional display name; hasName treats null and
 * empty names alike.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

public class ShelfBookRef {
    private int sortIndex;
    private BookshelfManager.BookShelfItem item;
    private String name;

    public ShelfBookRef(int sortIndex, BookshelfManager.BookShelfItem item, String name) {
        this.sortIndex = sortIndex;
        this.item = item;
        this.name = name;
    }

    public BookShelfItem getItem() {
        return item;
    }
    public String getName() {
        return name;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    public void setItem(BookShelfItem item) {
        // Replaces the item only when it is not equal to the current one; the current item must be
        // non-null, or equals cannot be called.
        if (!this.item.equals(item))
            this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortIndex(int sortIndex) {
        if (sortIndex != this.sortIndex)
            this.sortIndex = sortIndex;
    }
}
