package com.tormelin.changdulib.readfile;

public class ChapterExtras {
    public static class AuthorLink {
    }
    public static class AuthorWord {
    }
}
