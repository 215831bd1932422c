/*
 * Holds one reading record as plain mutable fields with getters and setters and no logic. Each
 * field starts at Java's default (null or 0) until set. Nothing here validates a value or keeps
 * fields consistent with each other; for example, chapterId and chapterIndex are stored
 * independently.
 */
package com.tormelin.favorite.model;

/**
 * A reading record of the image reader: book, chapter, progress and where the book came from.
 */
public class FavoriteRecord {
    /**
     * The book id is text while the chapter id is an int, so ids of the two kinds cannot be used
     * interchangeably.
     */
    private String bookId;
    private int chapterId;
    private int chapterIndex;
    private String filePath;
    /**
     * Like siteFlag, siteType and status, this is a bare int with no named constants here, so its
     * allowed values are fixed only by the code that writes it.
     */
    private int flag;
    private String name;
    private String primevalUrl;
    private int progress;
    private int siteFlag;
    private String siteId;
    private int siteType;
    private int status;
    /**
     * A long whose unit and clock are not fixed by this class; readers and writers must agree on
     * them.
     */
    private long time;
    private String title;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSiteFlag() {
        return siteFlag;
    }

    public void setSiteFlag(int siteFlag) {
        this.siteFlag = siteFlag;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public int getSiteType() {
        return siteType;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
