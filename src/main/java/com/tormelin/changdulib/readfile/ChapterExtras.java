package com.tormelin.changdulib.readfile;

/** What the author adds after a chapter: words and recommended links. */
public class ChapterExtras {

    public static class AuthorWord extends ParagraphInfo.ChapterSplitInfo {
    }

    public static class AuthorLink extends ParagraphInfo.ChapterAdInfo {
    }
}
