package com.tormelin.bookread.offline;

/** The chapter state of a book with chapter push on. */
public class PushBookInfo {
    public String bookId;
    public String siteId;
    public int chapterCount;
    /** Chapters counted before the pushed ones. */
    public int chapterOffset;
    /** The chapter the last push pointed at, -1 for none. */
    public int pushChapterIndex = -1;
    public boolean chapterMissing;
}
