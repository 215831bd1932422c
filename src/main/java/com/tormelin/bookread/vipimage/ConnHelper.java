package com.tormelin.bookread.vipimage;

/** The file last reported to the reading service. */
public class ConnHelper {
    public final String filePath;
    public final String name;

    public ConnHelper(String filePath, String name) {
        this.filePath = filePath;
        this.name = name;
    }
}
