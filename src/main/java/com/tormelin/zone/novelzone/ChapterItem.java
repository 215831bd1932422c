package com.tormelin.zone.novelzone;

/**
 * A chapter of an online book: its ids, name, price, where its text is and where it is in the
 * book's catalogue (index, and page of the catalogue).
 */
public class ChapterItem extends NovelChapter {
    private String itemId;
    private String chapterKey;
    private String bookName;
    private String filePath;
    private String extension = ".txt";
    private String url;
    private int index;
    private int pageIndex;
    private String sourceKey;
    private int price;
    private boolean charge;

    public ChapterItem(String id, String itemId, String name, String url, int price, boolean charge) {
        this.id = id;
        this.itemId = itemId;
        this.title = name;
        this.url = url;
        this.price = price;
        this.charge = charge;
    }

    public String getChapterId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    /** The key of the chapter in bought-chapter lists: source key and chapter id. */
    public String getChapterKey() {
        return chapterKey != null ? chapterKey : sourceKey + "_" + id;
    }

    public String getChapterName() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public int getPrice() {
        return price;
    }

    public boolean isCharge() {
        return charge;
    }
}
