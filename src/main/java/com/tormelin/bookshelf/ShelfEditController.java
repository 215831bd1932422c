package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

/** What the shelf's gestures need from the item edit panel. */
public class ShelfEditController {

    public interface EditPanelHost {
        boolean isEditPanelShowing();

        BookShelfItem getCurrentItem();

        View getEditPanelView();

        void closeEditPanel();
    }
}
