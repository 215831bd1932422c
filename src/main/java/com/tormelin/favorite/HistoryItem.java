package com.tormelin.favorite;

/**
 * A book of the reading history: its file, its online id and when it was last read.
 */
public class HistoryItem {
    public String path;
    public String bookId;
    public long readTime;
}
