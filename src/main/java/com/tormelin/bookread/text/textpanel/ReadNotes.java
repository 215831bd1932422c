package com.tormelin.bookread.text.textpanel;

public class ReadNotes {
    public static class DownloadProgress {
    }
}
