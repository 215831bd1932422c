package com.tormelin.bookread.text.readfile;

public class ReadNotes {
    public static class Comment {
    }
}
