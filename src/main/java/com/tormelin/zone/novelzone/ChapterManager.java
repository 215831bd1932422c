package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.os.Handler;

import com.tormelin.content.model.ChapterResult;

import pageload.PageLoader;
import pageload.PageResult;

/**
 * The chapter catalogue of the comic being read: created for a book, it loads the catalogue page
 * around a chapter. The one created last is shared.
 */
public class ChapterManager {
    private static final int PAGE_SIZE = 100;
    private static ChapterManager instance;

    private final String bookId;
    private final String bookName;
    private final String siteId;
    private final String chaptersUrl;
    private final ChapterLoader loader = new ChapterLoader();
    private ChapterItem[] chapters;

    private ChapterManager(String bookId, String bookName, String siteId, String chaptersUrl) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.siteId = siteId;
        this.chaptersUrl = chaptersUrl;
    }

    /** The shared manager, null before one was created. */
    public static ChapterManager getInstance() {
        return instance;
    }

    public static synchronized ChapterManager create(String bookId, String bookName, String siteId, String chaptersUrl) {
        instance = new ChapterManager(bookId, bookName, siteId, chaptersUrl);
        return instance;
    }

    /** Loads the catalogue page that holds chapter chapterIndex. */
    public void load(int chapterIndex) {
        ChapterItem[] page = loader.fetchChapters(siteId, bookName, bookId, Math.max(0, chapterIndex) / PAGE_SIZE + 1, PAGE_SIZE);
        if (page != null) {
            chapters = page;
        }
    }

    /**
     * Loads the catalogue page around chapter index and fetches that chapter to a local file the way
     * the online reader does; errorCode is 1 when it is not in the catalogue, not paid for or not
     * fetched. The flags and handler tell how the reader asked and do not change the fetch.
     */
    public ChapterResult getChapter(Activity activity, int index, boolean f1, boolean f2, boolean second,
                                    boolean f4, boolean f5, boolean f6, Handler handler) {
        load(index);
        PageResult page = new PageLoader(0).load(activity, loader, chapters, index, false, 0, null);
        ChapterResult result = new ChapterResult();
        if (page != null) {
            result.filePath = page.filePath;
        } else {
            result.errorCode = 1;
        }
        return result;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return loader.getBookName() != null ? loader.getBookName() : bookName;
    }

    public String getChaptersUrl() {
        return chaptersUrl;
    }

    public ChapterItem[] getChapters() {
        return chapters;
    }
}
