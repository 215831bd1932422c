/*
 * Immutable value for one search hit. Every field is final and set once by the constructor, with
 * no checks, so any reference field may be null.
 */
package com.tormelin.bookread.text;

/** A book found by a book search: its facts as the search answer lists them. */
public class BookSearchItem {
    public final String author;
    public final String bookName;
    public final String bookId;
    public final String resType;
    public final String imgUrl;
    public final String readOnlineHref;
    public final String introduction;
    /**
     * Stored as passed; nothing in this class ties it to a list position.
     */
    public final int index;

    public BookSearchItem(String author, String bookName, String bookId, String resType, String imgUrl,
                          String readOnlineHref, String introduction, int index) {
        this.author = author;
        this.bookName = bookName;
        this.bookId = bookId;
        this.resType = resType;
        this.imgUrl = imgUrl;
        this.readOnlineHref = readOnlineHref;
        this.introduction = introduction;
        this.index = index;
    }
}
