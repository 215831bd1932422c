/*
 * Holds a chapter array behind one lock and calls the finish listener each time a non-null array
 * is stored.
 */
package com.tormelin.zone;

import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelZoneSession;

/**
 * The batch of chapters a reading session holds; the listener hears when a batch is stored.
 */
public class ChapterCache {
    private ChapterItem[] chapters;
    private NovelZoneSession.FinishListener finishListener;

    public synchronized ChapterItem[] getChapters() {
        return chapters;
    }

    public synchronized void setChapters(ChapterItem[] chapters) {
        this.chapters = chapters;
        if (chapters != null && finishListener != null) {
            // Runs while the lock is held, so the listener runs on the caller's thread and calls
            // to this cache from other threads wait until it returns. An empty array still
            // triggers it, even though isEmpty is then true.
            finishListener.onFinish();
        }
    }

    public synchronized boolean isEmpty() {
        return chapters == null || chapters.length == 0;
    }

    public synchronized void setFinishListener(NovelZoneSession.FinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
