/*
 * Declares the three sides of the bookshelf screen and how they call each other. The presenter
 * takes user actions such as clicks, edit mode, moves, renames, deletes and cover changes. It
 * pushes results to the view through BookShelfView callbacks, and reads and writes shelf state
 * through ShelfDataSource. createFolder, moveTo and rename report their outcome through
 * PresenterCallback rather than a return value, so callers must not assume the change is done when
 * the call returns.
 */
package com.tormelin.bookshelf;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The bookshelf screen's view, presenter and data, as its MVP parts see each other. */
public class BookShelfContract {

    public interface BookShelfPresenter extends com.tormelin.mvp.Presenter {

        /** The end of an asynchronous shelf change. */
        interface PresenterCallback {
            void onSuccess();

            void onFail();
        }

        /** A new state of the shelf for the gesture panel. */
        class ShelfUpdate {
            /**
             * The item list and the current item the gesture panel should show from now on.
             */
            public List<BookShelfItem> items;
            public BookShelfItem current;
        }

        void reloadBookShelf();

        void refreshData();

        void refreshOnShow();

        void refreshCount();

        void requestPushBooks();

        void onItemClick(BookShelfItem item);

        void onFolderItemClick(BookShelfItem item);

        boolean onBackPressed();

        void onPause();

        void onResume();

        void setSelectMode(boolean editing, BookShelfItem item);

        void resetSelection();

        void openSingle();

        void showMoveDialog();

        void showDeleteConfirm();

        void confirmDelete(boolean backup);

        void removeInvalidBooks();

        void goUpLevel();

        void createFolder(String name, PresenterCallback callback);

        void moveTo(String folder, PresenterCallback callback);

        void rename(BookShelfItem item, String name, PresenterCallback callback);

        void changeCover(int index);

        void setCustomCover(String path);
    }

    /**
     * Declares no members of its own, so implementing it means implementing BookShelfPresenter and
     * what that interface inherits.
     */
    public interface Presenter extends BookShelfPresenter {
    }

    public interface BookShelfView extends MvpView {
        /**
         * Hands over the folder list, the selected items, the current path and whether edit mode
         * is on in one call.
         */
        void onShelfDataUpdated(List<BookShelfItem> folders, List<BookShelfItem> selected, String currentPath, boolean isEdit);

        void onShelfBooksLoaded(List<BookShelfItem> list, String key);

        void onFolderOpened(BookShelfItem item);

        void onSearchKeyword(String keyword);

        void updateTitleLabel(String currentPath);

        void refreshAdapter();

        void showBookGuideDialog();

        void openGameCenter();

        void openNewUserGift(String url);

        /**
         * Besides shelf updates, the view takes ad, recommendation and guide display requests
         * whose payloads are protocol response types.
         */
        void showAdBooks(ArrayList<ProtocolData.Response_8002_Book> books);

        void showAdPanel(ProtocolData.Response_3009_Item item);

        void showShelfAd(ProtocolData.ShelfAdInfo info);

        void onRecommendLoaded(ProtocolData.Response_3525 item);

        void onShelfUpdate(BookShelfPresenter.ShelfUpdate update);

        void showClearBadBookPrompt(BookShelfItem item);

        void showDeleteDialog(List<BookShelfItem> items);

        void setDragListener(DragListener listener);
    }

    /**
     * Holds the shelf state the presenter works on between calls: the full item list and the
     * displayed subset, the checked items and edit flag, the open category, the current item, and
     * a progress map keyed by string id.
     */
    public interface ShelfDataSource extends BaseModel2 {
        List<BookShelfItem> getItems();

        void setItems(List<BookShelfItem> items);

        List<BookShelfItem> getDisplayItems();

        void setDisplayItems(List<BookShelfItem> items);

        List<BookShelfItem> getCheckedItems();

        void toggleChecked(BookShelfItem item);

        void toggleSelectAll();

        void clearChecked();

        boolean isEditing();

        void setEditing(boolean editing);

        String getCategory();

        void setCategory(String category);

        boolean isCategoryDefault();

        boolean isDefaultCategory(String category);

        BookShelfItem getCurrentItem();

        void setCurrentItem(BookShelfItem item);

        boolean isLastAddBook(BookShelfItem item);

        void setProgressMap(HashMap<String, Integer> progressMap);

        void removeProgress(String id);
    }
}
