package com.tormelin.zone.push;

import com.tormelin.bookread.book.Book;
import com.tormelin.database.DatabaseManager;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelZoneSession;

import app.item.DownloadTaskRecord;

/**
 * What a new-chapter push needs to know of the reader's state of a book.
 */
public class ChapterPushBroadcastReceiver {

    /** Index of the chapter last read in the book, -1 when it was never read. */
    public static int getLastReadChapter(Book book) {
        DownloadTaskRecord record = DatabaseManager.getInstance().queryTask(book.getId());
        return record == null ? -1 : record.getTotal();
    }

    /**
     * True when chapter index of the book can be read: the reading session of the book holds that
     * chapter and it is free or unlocked.
     */
    public static boolean isChapterAvailable(Book book, int index) {
        NovelZoneSession session = NovelZoneSession.getInstance();
        ChapterItem[] chapters = session == null || !book.getId().equals(session.getBookId()) ? null
                : session.getChapters();
        if (chapters == null) {
            return false;
        }
        for (ChapterItem chapter : chapters) {
            if (chapter.getIndex() == index) {
                return !chapter.isCharge() || session.isChapterUnlocked(chapter);
            }
        }
        return false;
    }
}
