package com.tormelin.favorite.broadcastreceiver;

import android.os.AsyncTask;

import java.io.File;

/**
 * Adds the reading history of the backup XML to the history store. While it runs the
 * "addhistory.p" marker exists; it ends as "addhistory.s" or "addhistory.f".
 */
public class HistoryRestoreTask extends AsyncTask<Integer, Void, Boolean> {
    private final HistoryRestoreReceiver receiver;

    public HistoryRestoreTask(HistoryRestoreReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        HistoryBackupTask.mark(HistoryRestoreReceiver.pendingAddHistoryPath);
        boolean ok;
        try {
            HistoryRestoreReceiver.restoreHistory(receiver, HistoryBackupTask.read(HistoryRestoreReceiver.historyXmlPath));
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        new File(HistoryRestoreReceiver.pendingAddHistoryPath).delete();
        HistoryBackupTask.mark(ok ? HistoryRestoreReceiver.successAddHistoryPath
                : HistoryRestoreReceiver.failureAddHistoryPath);
        return ok;
    }
}
