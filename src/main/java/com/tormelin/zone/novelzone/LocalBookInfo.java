package com.tormelin.zone.novelzone;

/**
 * A book read from a local file: nothing to pay for.
 */
public class LocalBookInfo extends BookInfo {

    public LocalBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    @Override
    public boolean isFree() {
        return true;
    }
}
