package com.tormelin.changdulib.parser.ndb;

import com.tormelin.bookread.offline.BookInfo;
import com.tormelin.bookread.offline.BookSaver;

import java.io.File;

/**
 * The title of a book file for the history list: an .ndl book's saved name, else the file name.
 * The last parsed .ndl book is kept until release.
 */
public class NdbParser {
    private static String lastPath;
    private static BookInfo lastInfo;

    private final String path;
    private final BookInfo info;

    public NdbParser(String path) {
        this.path = path;
        synchronized (NdbParser.class) {
            if (path != null && !path.equals(lastPath)) {
                lastPath = path;
                lastInfo = BookSaver.isNdlFile(path) ? BookSaver.readBookInfo(path) : null;
            }
            info = path == null ? null : lastInfo;
        }
    }

    public boolean isValid() {
        return path != null && new File(path).isFile();
    }

    public String getTitle() {
        if (info != null && info.getBookName() != null) {
            return info.getBookName();
        }
        return path == null ? null : new File(path).getName();
    }

    public static synchronized void release() {
        lastPath = null;
        lastInfo = null;
    }
}
