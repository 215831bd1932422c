package com.tormelin.favorite.broadcastreceiver;

import android.os.AsyncTask;

import java.io.File;

/**
 * Adds the chapter marks of the XML file the broadcast named to the bookmark store. While it runs
 * the "addchapterInfo.p" marker exists; it ends as "addchapterInfo.s" or "addchapterInfo.f".
 */
public class ChapterRestoreTask extends AsyncTask<Integer, Void, Boolean> {
    private final ChapterRestoreReceiver receiver;

    public ChapterRestoreTask(ChapterRestoreReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        HistoryBackupTask.mark(ChapterRestoreReceiver.pendingChapterPath);
        boolean ok;
        try {
            ChapterRestoreReceiver.restoreChapters(receiver, HistoryBackupTask.read(receiver.filePath));
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        new File(ChapterRestoreReceiver.pendingChapterPath).delete();
        HistoryBackupTask.mark(ok ? ChapterRestoreReceiver.successChapterPath
                : ChapterRestoreReceiver.failureChapterPath);
        return ok;
    }
}
