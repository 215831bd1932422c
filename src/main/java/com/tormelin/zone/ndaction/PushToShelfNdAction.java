/*
 * Saves an online book to the shelf from a pushtoshelf action string, which createNdAction builds
 * from the same three keys that dispatch reads back. The save is handed to BookSaver to run in the
 * background.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.zone.ResTypeParser;

/**
 * pushtoshelf(book_id=..&book_name=..&url=..): saves an online book to the shelf.
 */
public class PushToShelfNdAction extends NdActionBase {

    /**
     * Puts book id, name and read url under the keys onDispatchWithoutView reads, so the string
     * round-trips.
     */
    public static String createNdAction(String bookId, String bookName, String readUrl) {
        NdActionBuilder builder = new NdActionBuilder(ACTION_PUSH_TO_SHELF);
        builder.putParam(NdActionUrl.KEY_BOOK_ID, bookId);
        builder.putParam(NdActionUrl.KEY_BOOK_NAME, bookName);
        builder.putParam(NdActionUrl.KEY_URL, readUrl);
        return builder.toUrl();
    }

    @Override
    public String getHandlerName() {
        return ACTION_PUSH_TO_SHELF;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl url, NdActionHandler handler, boolean needHandleNow) {
        String bookId = url.getParam(NdActionUrl.KEY_BOOK_ID);
        String readUrl = url.getParam(NdActionUrl.KEY_URL);
        // Only the id and read url are required; a missing name is passed to the save as it is.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(readUrl)) {
            return RESULT_ERROR;
        }
        BookSaver.saveBookInBackground(false, url.getParam(NdActionUrl.KEY_BOOK_NAME), bookId,
                ResTypeParser.TYPE_ONE, readUrl, -1, 0, true, "");
        return RESULT_SUCCESS;
    }
}
