package com.tormelin.bookread.text.readfile;

public class ChapterComments {
    public static class Comment {
    }
}
