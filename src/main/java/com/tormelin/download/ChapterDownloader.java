package com.tormelin.download;

/**
 * Downloads one chapter file.
 */
public class ChapterDownloader extends FileDownloader {
    public ChapterDownloader(String url, String path) {
        super(url, path);
    }
}
