package com.tormelin.bookshelf;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

/** Drag and drop of shelf items, by their positions in the shown list. */
public interface DragListener {
    void onDragStart(int since, int to);

    /** The dragged item was dropped onto another item. */
    void onDrop(int since, int to);

    /** The dragged item was dropped between items. */
    void onReorder(int since, int to);

    boolean canDrop(int since, int to);

    /** The item was dragged out of the open folder; returns the shown position it takes. */
    int onDragOut(BookShelfItem item, int to);
}
