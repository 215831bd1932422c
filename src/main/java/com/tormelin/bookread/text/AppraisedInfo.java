package com.tormelin.bookread.text;

/** A book the user has rated, as the appraisal table keeps it. */
public class AppraisedInfo {
    public String fileName;
    public long size;
    public String bookId;
    public String bookName;
    public int resType;
    /** When it was rated, in milliseconds. */
    public long time;

    public AppraisedInfo(String fileName, long size, String bookId, String bookName, int resType, long time) {
        this.fileName = fileName;
        this.size = size;
        this.bookId = bookId;
        this.bookName = bookName;
        this.resType = resType;
        this.time = time;
    }
}
