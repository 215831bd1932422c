package com.tormelin.bookread.text.textpanel;

public class TextSegments {
    public static class Segment {
    }
}
