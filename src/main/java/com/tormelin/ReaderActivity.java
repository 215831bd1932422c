package com.tormelin;

/**
 * Base of the book readers (text, magazine, images).
 */
public abstract class ReaderActivity extends SuperViewerActivity {
}
