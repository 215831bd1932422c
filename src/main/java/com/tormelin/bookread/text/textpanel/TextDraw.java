package com.tormelin.bookread.text.textpanel;

public class TextDraw {
    public static class DrawListener {
    }
    public static class ScrollPosition {
    }
}
