/*
 * Holds an online book's fields and moves them to and from a java.util.Properties file. load reads
 * a given file and falls back to an empty record when reading fails. saveRecord writes to a path
 * derived from the book name under the storage folder, creating the parent folders first. Null
 * text fields are left out on save and come back null on load, while the two numbers default to 0.
 */
package com.tormelin.bookread.book;

import com.tormelin.mainutil.tutil.AppUtil;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The record of an online book, kept as the "info" file in the folder its chapters are
 * downloaded to.
 */
public class Book {
    private String id;
    private String bookId;
    private String name;
    private String author;
    private String source;
    private String siteId;
    private String siteUrl;
    private int pageTotal;
    private int chapterIndex;

    /** The record in the info file, or an empty one if the file is missing or unreadable. */
    public static Book load(File file) {
        Book book = new Book();
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any read failure, including a missing file, yields a record with all fields null or
            // zero instead of an exception.
            return book;
        }
        book.id = p.getProperty("id");
        book.bookId = p.getProperty("bookId");
        book.name = p.getProperty("name");
        book.author = p.getProperty("author");
        book.source = p.getProperty("source");
        book.siteId = p.getProperty("siteId");
        book.siteUrl = p.getProperty("siteUrl");
        // A missing key parses as 0, but a present non-numeric value throws NumberFormatException
        // out of load, since only IOException is caught above.
        book.pageTotal = Integer.parseInt(p.getProperty("pageTotal", "0"));
        book.chapterIndex = Integer.parseInt(p.getProperty("chapterIndex", "0"));
        return book;
    }

    /** Writes the record to /download/bookName/info in the storage folder. */
    public static void saveRecord(String bookName, Book book) {
        File file = new File(StorageUtils.resolveFullPath("/download/" + AppUtil.formatPath(bookName) + "/info"));
        // mkdirs creates the book folder on the first save; its result is not checked, so a
        // failure surfaces as the write's IOException.
        file.getParentFile().mkdirs();
        Properties p = new Properties();
        // put skips null values because Properties, being a Hashtable, throws NullPointerException
        // for a null value in setProperty.
        put(p, "id", book.id);
        put(p, "bookId", book.bookId);
        put(p, "name", book.name);
        put(p, "author", book.author);
        put(p, "source", book.source);
        put(p, "siteId", book.siteId);
        put(p, "siteUrl", book.siteUrl);
        p.setProperty("pageTotal", String.valueOf(book.pageTotal));
        p.setProperty("chapterIndex", String.valueOf(book.chapterIndex));
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only printed, and the caller gets no signal of it.
            e.printStackTrace();
        }
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName.
     */
    public String getBookName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public String getSiteId() {
        return siteId;
    }

    /** The book's reading address. */
    public String getUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
