package com.tormelin.changdulib.readfile;

public class ParagraphItems {
    public static class Item {
    }
}
