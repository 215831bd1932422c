package com.tormelin.bookplayer;

public class TtsTextSpan {
    public static class Range {
    }
}
