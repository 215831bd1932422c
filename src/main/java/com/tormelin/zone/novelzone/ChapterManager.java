package com.tormelin.zone.novelzone;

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
