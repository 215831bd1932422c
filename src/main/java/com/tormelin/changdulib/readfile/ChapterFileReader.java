package com.tormelin.changdulib.readfile;

public class ChapterFileReader {
}
