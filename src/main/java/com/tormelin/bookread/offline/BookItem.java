/*
 * Mutable record of an online book. One constructor takes an introduction and the other a chapter
 * count. The second delegates to the first with a null introduction and then sets chapterCount, so
 * each item has only one of the two.
 */
package com.tormelin.bookread.offline;

/** An online book as the push and reading-stat code sees it, with its push settings. */
public class BookItem {
    public String path;
    public String bookId;
    public String bookName;
    public int bookType;
    /** When the book was bound to the shelf, in milliseconds. */
    public long bindTime;
    public String url;
    public boolean pushNewChapter;
    /**
     * The only field with a non-default start value; neither constructor sets it, so every new
     * item starts with shelf push on.
     */
    public boolean pushToShelf = true;
    public String introduction;
    /**
     * Stays 0 when the introduction constructor is used.
     */
    public int chapterCount;
    public int pushType;
    public String extra;

    public BookItem(String path, String bookId, String bookName, int bookType, long bindTime, String url,
                    boolean pushNewChapter, String introduction, int pushType, String extra) {
        this.path = path;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        this.bindTime = bindTime;
        this.url = url;
        this.pushNewChapter = pushNewChapter;
        this.introduction = introduction;
        this.pushType = pushType;
        this.extra = extra;
    }

    public BookItem(String path, String bookId, String bookName, int bookType, long bindTime, String url,
                    boolean pushNewChapter, int chapterCount, int pushType, String extra) {
        // The cast selects the constructor that takes the introduction, passing null for it;
        // chapterCount is set on the next line.
        this(path, bookId, bookName, bookType, bindTime, url, pushNewChapter, (String) null, pushType, extra);
        this.chapterCount = chapterCount;
    }
}
