package com.tormelin.bookread.text;

public interface ChapterLoadListener {
}
