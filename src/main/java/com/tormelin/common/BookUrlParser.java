package com.tormelin.common;

import android.net.Uri;

import com.tormelin.bookread.book.Book;

/** Reads a book's id and name out of its reading url. */
public class BookUrlParser {
    /** The book of the url (bookid and name/bookname parameters, case-insensitive); null for no url. */
    public static Book parse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Book book = new Book();
        book.setSiteUrl(url);
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if ("bookid".equalsIgnoreCase(key)) {
                book.setId(value);
                book.setBookId(value);
            } else if ("bookname".equalsIgnoreCase(key) || "name".equalsIgnoreCase(key)) {
                book.setName(value);
            }
        }
        return book;
    }
}
