package com.tormelin.changdulib.parser.ndb;


import com.tormelin.bookread.offline.BookInfo;
import com.tormelin.bookread.offline.BookSaver;

/** A book file as the reading records see it: an .ndb magazine or another book. */
public class NdbFile {
    private final String path;

    public NdbFile(String path) {
        this.path = path;
    }

    public boolean isNdb() {
        return path != null && path.toLowerCase().endsWith(".ndb");
    }

    /** The online book id saved in an .ndl book, "" for other files (their history is kept by path). */
    public String getBookId() {
        BookInfo info = BookSaver.isNdlFile(path) ? BookSaver.readBookInfo(path) : null;
        return info == null || info.getBookId() == null ? "" : info.getBookId();
    }
}
