package com.tormelin.browser.compressfile;

import java.io.Closeable;
import java.util.ArrayList;

/** The file entries of an opened archive, in archive order. */
public abstract class CompressFileContents implements Closeable {
    protected final String path;
    protected final ArrayList<String> entryNames = new ArrayList<String>();

    protected CompressFileContents(String path) {
        this.path = path;
    }

    /** A copy of the entry names, for the caller to sort. */
    public ArrayList<String> getFileList() {
        return new ArrayList<String>(entryNames);
    }

    public ArrayList<String> getFiles() {
        return getFileList();
    }

    /** The entry names in archive order; an entry's index here is its position. */
    public ArrayList<String> getEntryNames() {
        return new ArrayList<String>(entryNames);
    }

    public ArrayList<String> getFileNameList() {
        return getEntryNames();
    }

    public ArrayList<String> getFilePaths() {
        return getEntryNames();
    }

    @Override
    public abstract void close();
}
