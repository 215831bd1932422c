package com.tormelin.bookread.text;

/** The reader's page callback for chapters of an online book. */
public interface ChapterCallback extends TextPageCallback {
}
