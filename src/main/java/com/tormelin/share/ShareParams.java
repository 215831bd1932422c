package com.tormelin.share;

/**
 * What a share is about: the book and the kind of page shared.
 */
public class ShareParams {
    String bookId;
    int shareType;
    int type;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
