package com.tormelin.bookread.cache;

import com.tormelin.bookread.offline.BookSaver;

/** Remembers a book's cover address so saving the book can reuse the downloaded cover. */
public class BookImageCache {

    public static void putCoverUrl(String resId, String imageUrl) {
        BookSaver.putBookCache(resId, imageUrl);
    }
}
