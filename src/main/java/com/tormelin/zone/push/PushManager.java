package com.tormelin.zone.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.offline.BookItem;
import com.tormelin.bookread.offline.PushBookInfo;

/**
 * Push settings of the shelf's online books (push the book to the shelf, tell of new chapters),
 * the server's push status of each book and the last chapter pushed, kept in preferences.
 */
public class PushManager {
    /** Server status of a book that can not be pushed. */
    public static final int STATUS_DISABLED = 0;
    private static final String PREFS = "chapter_push";
    private static SharedPreferences prefs() {
        return ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPushDisabled(String bookId) {
        return prefs().getInt("status_" + bookId, -1) == STATUS_DISABLED;
    }

    /** The book with its push settings, or null when none were set for it. */
    public static BookItem getPushItem(String bookId) {
        SharedPreferences p = prefs();
        if (!p.contains("shelf_" + bookId) && !p.contains("chapter_" + bookId)) {
            return null;
        }
        BookItem item = new BookItem(null, bookId, p.getString("name_" + bookId, ""), 5, 0,
                null, p.getBoolean("chapter_" + bookId, false), p.getInt("count_" + bookId, 0), 1, null);
        item.pushToShelf = p.getBoolean("shelf_" + bookId, true);
        return item;
    }

    /** The chapter state of a book with chapter push on, or null. */
    public static PushBookInfo getPushBookInfo(String bookId) {
        SharedPreferences p = prefs();
        if (!p.getBoolean("chapter_" + bookId, false)) {
            return null;
        }
        PushBookInfo info = new PushBookInfo();
        info.bookId = bookId;
        info.chapterCount = p.getInt("count_" + bookId, 0);
        info.pushChapterIndex = p.getInt("last_" + bookId, -1);
        return info;
    }

    /** Drops settings of books whose push the server disabled, so their toggles start afresh. */
    public static void refresh() {
        SharedPreferences p = prefs();
        SharedPreferences.Editor editor = p.edit();
        for (String key : p.getAll().keySet()) {
            if (key.startsWith("status_") && p.getInt(key, -1) == STATUS_DISABLED) {
                String bookId = key.substring("status_".length());
                editor.remove("shelf_" + bookId).remove("chapter_" + bookId);
            }
        }
        editor.apply();
    }

    /** Records a book being read: its name and chapter count; ended marks it finished. */
    public static void reportBook(BookItem item, boolean ended) {
        if (item == null || item.bookId == null) {
            return;
        }
        prefs().edit().putString("name_" + item.bookId, item.bookName)
                .putInt("count_" + item.bookId, item.chapterCount)
                .putBoolean("ended_" + item.bookId, ended).apply();
    }

    public static void setChapterPush(BookItem item, boolean push) {
        item.pushNewChapter = push;
        prefs().edit().putBoolean("chapter_" + item.bookId, push).putString("name_" + item.bookId, item.bookName).apply();
    }

    public static void setShelfPush(BookItem item, boolean push) {
        item.pushToShelf = push;
        prefs().edit().putBoolean("shelf_" + item.bookId, push).putString("name_" + item.bookId, item.bookName).apply();
    }

    public static void updateLastChapter(String bookId, int lastChapter) {
        prefs().edit().putInt("last_" + bookId, lastChapter).putInt("count_" + bookId, lastChapter + 1).apply();
    }

    public static void updatePushStatus(BookItem item, int status) {
        if (item != null && item.bookId != null) {
            prefs().edit().putInt("status_" + item.bookId, status).apply();
        }
    }
}
