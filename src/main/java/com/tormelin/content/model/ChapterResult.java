package com.tormelin.content.model;

/**
 * The outcome of loading one chapter of an online book: its local file, or the error code.
 */
public class ChapterResult {
    public String filePath;
    public int errorCode;
}
