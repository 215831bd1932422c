/*
 * start runs one history query on ThreadPools.executor, and AsyncTask delivers the result on the
 * main thread. Because start calls release first, only the most recent run can reach its callback.
 * The offered marker is a single stored book id. The Callback receives a ResultCallback, and the
 * book is recorded only when that is called with true.
 */
package com.tormelin.home;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.tormelin.database.DatabaseManager;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.storage.StorageManager2;

/**
 * Runs after the zone config arrived: looks up the most recent unfinished book in the reading
 * history, so the home screen can offer to continue it. A book the user was already offered is
 * not offered again unless forceRefresh is set.
 */
public class ConfigTask {
    private static final String KEY_OFFERED_BOOK = "config_task_offered_book";

    public interface Callback {
        void onResult(boolean hasNovel, String bookInfo, long bookId, Info parser, ResultCallback callback);
    }

    /** The unfinished book: its file, chapter and progress. */
    public static class Info {
        public String filePath;
        public String chapterName;
        public int percent;
    }

    private AsyncTask<Void, Void, Info> task;

    public void start(Activity activity, final boolean forceRefresh, final Callback callback) {
        release();
        task = new AsyncTask<Void, Void, Info>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's
            // writes visible to the main-thread step.
            private String bookId;

            @Override
            protected Info doInBackground(Void... voids) {
                // A null cursor or an empty result gives null, which onPostExecute turns into
                // hasNovel false.
                Cursor cursor = DatabaseManager.getInstance().getUnfinishedHistory(1);
                if (cursor == null) {
                    return null;
                }
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    Info info = new Info();
                    info.filePath = cursor.getString(cursor.getColumnIndex("AbsoluteFileName"));
                    info.chapterName = cursor.getString(cursor.getColumnIndex("ChapterName"));
                    info.percent = cursor.getInt(cursor.getColumnIndex("Percentum"));
                    bookId = cursor.getString(cursor.getColumnIndex("BookID"));
                    return info;
                } finally {
                    // Closed in finally so the cursor is released on every path, including the
                    // empty one.
                    cursor.close();
                }
            }

            @Override
            protected void onPostExecute(Info info) {
                final String id = bookId == null ? "" : bookId;
                boolean offered = id.equals(StorageManager2.getDefault().getString(KEY_OFFERED_BOOK, null));
                // forceRefresh bypasses only the offered check; with no unfinished book, hasNovel
                // stays false either way.
                boolean hasNovel = info != null && (forceRefresh || !offered);
                long numericId = 0;
                // An id that is not a decimal long reaches the callback as 0, while the marker
                // stores the id's string form.
                try {
                    numericId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    numericId = 0;
                }
                // The second argument is the book's file path.
                callback.onResult(hasNovel, info == null ? null : info.filePath, numericId, info, new ResultCallback() {
                    @Override
                    public void onResult(boolean used) {
                        // Nothing is stored for an unused result, so the same book is offered
                        // again on the next start.
                        if (used) {
                            StorageManager2.getDefault().putString(KEY_OFFERED_BOOK, id);
                        }
                    }
                });
            }
        };
        task.executeOnExecutor(ThreadPools.executor);
    }

    /**
     * cancel(true) may interrupt a running query and keeps onPostExecute from running, so a
     * released task never calls its callback; once task is null, further calls do nothing.
     */
    public void release() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
