package com.tormelin.changdulib.parser.ndb;

import android.text.TextUtils;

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

    /** The online book id saved in an .ndl book, 0 for other files. */
    public long getBookId() {
        if (!BookSaver.isNdlFile(path)) {
            return 0;
        }
        BookInfo info = BookSaver.readBookInfo(path);
        try {
            return info == null || TextUtils.isEmpty(info.getBookId()) ? 0 : Long.parseLong(info.getBookId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
