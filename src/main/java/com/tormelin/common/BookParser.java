package com.tormelin.common;

import com.tormelin.bookread.book.Book;

/** Reads a book out of its reading url; see {@link BookUrlParser}. */
public class BookParser {
    public static Book parseBook(String url) { return BookUrlParser.parse(url); }
}
