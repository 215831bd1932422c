/*
 * Plain holder for a saved online book's metadata: name, author, id, resource type, cover and
 * reading links, introduction, update time and chapter count. It has only getters and setters with
 * no checks, so fields never set stay null or 0.
 */
package com.tormelin.bookread.offline;

/** The BookInfo.xml data of a saved online book (.ndl). */
public class BookInfo {
    private String bookName;
    private String author;
    private String bookId;
    /**
     * Kept as text here, while some other classes hold the resource type as an int.
     */
    private String resType;
    private String imgUrl;
    private String readUrl;
    private String introduction;
    /**
     * 0 until set. In seconds, so multiply by 1000 for millisecond APIs: 60 becomes 60000.
     */
    private long updateTime;
    /**
     * 0 until set; nothing ties it to any chapter list.
     */
    private int chapterNum;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /** Seconds since 1970. */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * No conversion is done, so pass seconds, not milliseconds.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }
}
