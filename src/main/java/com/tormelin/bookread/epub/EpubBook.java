package com.tormelin.bookread.epub;

import java.util.List;

/** An extracted EPUB: its metadata and its chapters in reading order. */
public class EpubBook {

    /** The package document's metadata. */
    public static class Metadata {
        String id;
        String title;
        String author;
        String description;
        boolean full = true;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getDescription() {
            return description;
        }

        /** False for a sample that holds only part of the book. */
        public boolean isFull() {
            return full;
        }
    }

    private final String path;
    private final String tempDir;
    private final Metadata metadata;
    private final List<EpubChapter> chapters;

    EpubBook(String path, String tempDir, Metadata metadata, List<EpubChapter> chapters) {
        this.path = path;
        this.tempDir = tempDir;
        this.metadata = metadata;
        this.chapters = chapters;
    }

    public String getPath() {
        return path;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The folder the chapter file names are relative to, under the storage's "temp/", ending with "/". */
    public String getTempDirName() {
        return tempDir;
    }

    public int getChapterCount() {
        return chapters.size();
    }

    public EpubChapter getChapter(int index) {
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    /** The next chapter's index, or -1 after the last. */
    public int getNextIndex(int index) {
        return index + 1 < chapters.size() ? index + 1 : -1;
    }

    /** The previous chapter's index, or -1 before the first. */
    public int getPrevIndex(int index) {
        return index > 0 ? index - 1 : -1;
    }
}
