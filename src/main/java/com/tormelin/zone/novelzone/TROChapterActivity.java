package com.tormelin.zone.novelzone;

/**
 * The chapter catalogue shown over the reader (translucent in the manifest); it closes with the
 * batch download panel opened from it.
 */
public class TROChapterActivity extends ROChapterActivity {
}
