package com.tormelin.changdulib.readfile;

public class ChapterFile {
    public static class Info {
    }
    public static class Part {
    }
}
