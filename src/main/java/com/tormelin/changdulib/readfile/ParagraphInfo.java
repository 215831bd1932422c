package com.tormelin.changdulib.readfile;

public class ParagraphInfo {
    public static class ChapterAdInfo {
    }
    public static class ChapterSplitInfo {
    }
}
