package com.tormelin.common;

import com.tormelin.bookread.book.Book;

import app.storage.StorageUtils;

import java.io.File;

/** Looks up the records of online books saved under the download folder. */
public class BookStore {
    /** The saved book whose reading address is url, or null. */
    public static Book findBook(String url) {
        File[] dirs = new File(StorageUtils.resolveFullPath("/download")).listFiles();
        if (url == null || dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            File info = new File(dir, "info");
            if (info.isFile()) {
                Book book = Book.load(info);
                if (url.equals(book.getUrl())) {
                    return book;
                }
            }
        }
        return null;
    }
}
