/*
 * Holds one backed-up reading history entry as plain mutable fields behind getters and setters,
 * with no logic or checks of its own. Until set, every field keeps Java's default (null for
 * strings, 0 for numbers).
 */
package com.tormelin.favorite.data;

/**
 * A reading history entry as backed up: book, chapter, position and reading time.
 */
public class HistoryData {
    private String bookName;
    private String chapterName;
    private String contentSnap;
    private long markExcursion;
    private int sectOffset;
    private long lastReadTime;
    /**
     * Kept as text rather than a number, so any parsing or arithmetic is up to the code that reads
     * it.
     */
    private String times;
    /**
     * Stored as a plain int with no range check, so the setter accepts any value, including
     * negatives or values above 100.
     */
    private int percent;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContentSnap() {
        return contentSnap;
    }

    public void setContentSnap(String contentSnap) {
        this.contentSnap = contentSnap;
    }

    public long getMarkExcursion() {
        return markExcursion;
    }

    public void setMarkExcursion(long markExcursion) {
        this.markExcursion = markExcursion;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
