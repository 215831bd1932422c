package com.tormelin.bookread.text.readfile;

public class CommentDrawer {
    public static class Comment {
    }
}
