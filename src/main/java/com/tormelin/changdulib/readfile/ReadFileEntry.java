/*
 * Holds the path of the file a reader opens; the path does not change after construction.
 */
package com.tormelin.changdulib.readfile;

/** The file a reader reads. */
public class ReadFileEntry {
    private final String filePath;

    public ReadFileEntry(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
