/*
 * Holds the bookshelf screen's state: the full book list, the subset on display, the books checked
 * in edit mode, the current category and item, and a per-book reading progress map. Whenever the
 * list or the map is replaced, progress is copied onto each item, and setting the list, category
 * or editing flag also removes the two placeholder items. Checked books are toggled one at a time
 * or all at once.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

import com.tormelin.AppConstants;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfModel implements BookShelfContract.ShelfDataSource {
    private List<BookshelfManager.BookShelfItem> items;// 所有图书
    BookshelfManager.BookShelfItem currentItem;
    private boolean editing;                                             // 是否处于编辑状态
    private List<BookshelfManager.BookShelfItem> checkedItems = new ArrayList<BookshelfManager.BookShelfItem>(); // 选中的书
    private List<BookshelfManager.BookShelfItem> displayItems = new ArrayList<BookshelfManager.BookShelfItem>();// 在列表显示的书
    private String category;
    /**
     * Reserved ids for the two placeholder items below; removeSpecialBooks passes those
     * placeholder objects to items.remove.
     */
    public static final String LAST_ADD_BOOK_KEY = "last_add_book!@#";
    public static final String LAST_GAME_BOOK_KEY = "last_game_book!@#";
    BookshelfManager.BookShelfItem lastAddBook = new BookshelfManager.BookShelfItem(LAST_ADD_BOOK_KEY);
    BookshelfManager.BookShelfItem lastGameBook = new BookshelfManager.BookShelfItem(LAST_GAME_BOOK_KEY);
    private HashMap<String, Integer> progressMap;//id -> progress

    /**
     * Writes progress from the map onto every item by bookId, and an id absent from the map resets
     * that item to 0. For example, the map {a:40} over books a and b leaves a at 40 and b at 0.
     * Does nothing until both the list and the map are set.
     */
    private void applyProgress() {
        if (items != null && progressMap != null) {
            for (BookshelfManager.BookShelfItem i : items) {
                Integer progress = progressMap.get(i.bookId);

                if (progress != null) {
                    i.progress = progress;
                } else {
                    i.progress = 0;
                }
            }
        }


    }

    private boolean isSpecialCategory() {
        return TextUtils.equals(getCategory(), AppConstants.gameHomePath);
    }

    private void removeSpecialBooks() {
        if (items == null) return;

        items.remove(lastAddBook);
        items.remove(lastGameBook);
    }

    @Override
    public List<BookShelfItem> getDisplayItems() {
        return displayItems;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public boolean isLastAddBook(BookShelfItem item) {
        // Compares by reference, so only the model's own placeholder instance matches.
        return item == lastAddBook;
    }

    @Override
    public boolean isDefaultCategory(String category) {
        return AppConstants.rootBookClass.equalsIgnoreCase(category);
    }

    @Override
    public void setProgressMap(HashMap<String, Integer> progressMap) {
        this.progressMap = progressMap;
        applyProgress();
    }

    @Override
    public BookShelfItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setCurrentItem(BookShelfItem item) {
        this.currentItem = item;
    }

    @Override
    public void removeProgress(String id) {
        if (progressMap != null)
            progressMap.remove(id);

        applyProgress();
    }

    @Override
    public List<BookShelfItem> getItems() {
        return items;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void toggleSelectAll() {
        // If the checked count equals the list size, everything is unchecked; otherwise the
        // checked list is replaced by every item. Only counts are compared, and items must already
        // be set.
        if (checkedItems.size() == items.size()) {
            checkedItems.clear();
        } else {
            checkedItems.clear();
            checkedItems.addAll(items);
        }
    }

    @Override
    public void setDisplayItems(List<BookShelfItem> displayItems) {
        this.displayItems = displayItems;
    }

    @Override
    public boolean isCategoryDefault() {
        return AppConstants.rootBookClass.equalsIgnoreCase(category);
    }

    @Override
    public void setItems(List<BookShelfItem> items) {
        this.items = items;
        // Progress is applied before the placeholders are removed, so the loop also covers them if
        // they are present.
        applyProgress();
        removeSpecialBooks();
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
        removeSpecialBooks();
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
        removeSpecialBooks();
    }

    @Override
    public void clearChecked() {
        checkedItems.clear();
    }

    @Override
    public List<BookShelfItem> getCheckedItems() {
        return checkedItems;
    }

    @Override
    public void toggleChecked(BookShelfItem title) {
        // Toggling the same book a second time removes it; membership uses the item's equals.
        if (checkedItems.contains(title)) {
            checkedItems.remove(title);
        } else {
            checkedItems.add(title);
        }
    }

}
