package com.tormelin.favorite;

import android.os.AsyncTask;

import com.tormelin.favorite.broadcastreceiver.HistoryBackupTask;

/**
 * Keeps the backup of the reading history up to date: save() writes it again in the background,
 * unless a write is still running.
 */
public class FavoriteManager {
    private static final FavoriteManager INSTANCE = new FavoriteManager();
    private HistoryBackupTask task;

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    public synchronized void save() {
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new HistoryBackupTask(null);
            task.execute(0);
        }
    }
}
