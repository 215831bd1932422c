/*
 * Recognises the two sentinel shelf entries by their key and launches the more-games web page from
 * the bookshelf activity given to the constructor. openMoreGames logs an analytics event first,
 * then starts ShowInfoBrowserActivity with the resolved URL in the code_visit_url extra.
 */
package com.tormelin.bookshelf;

import android.content.Intent;

import com.tormelin.AppConstants;
import com.tormelin.Analytics;
import com.tormelin.common.UrlUtil;
import com.tormelin.zone.ShowInfoBrowserActivity;

public class BookShelfActions {

    private BookShelfActivity activity;

    public static final String LAST_ADD_BOOK_KEY = "last_add_book!@#";
    public static final String LAST_GAME_BOOK_KEY = "last_game_book!@#";


    /**
     * Calling equals on the constant means an entry whose key is null yields false; a null item
     * itself still throws.
     */
    public static boolean isGameBook(BookshelfManager.ShelfEntry item) {
        return LAST_GAME_BOOK_KEY.equals(item.key);
    }

    public static boolean isAddBook(BookshelfManager.ShelfEntry item) {
        return LAST_ADD_BOOK_KEY.equals(item.key);
    }

    public BookShelfActions(BookShelfActivity activity) {
        this.activity = activity;
        init();
    }

    private void init() {

    }





    public void openMoreGames() {
        Analytics.onEvent(activity, "10046", "书架_游戏_更多游戏");
        Intent i = new Intent(activity, ShowInfoBrowserActivity.class);
        i.putExtra("code_visit_url", UrlUtil.getUrl(AppConstants.URL_MORE_GAMES));
        activity.startActivity(i);
    }



}
