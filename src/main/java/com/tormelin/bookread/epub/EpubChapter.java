package com.tormelin.bookread.epub;

/** One spine item of an EPUB: its file (relative to the package document) and title. */
public class EpubChapter {
    private final String fileName;
    private final String title;

    public EpubChapter(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }
}
