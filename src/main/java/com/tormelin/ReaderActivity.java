package com.tormelin;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the book readers (text, magazine, images).
 */
public abstract class ReaderActivity extends SuperViewerActivity {
    /** The reader's main-thread handler, handed to the chapter loads it starts. */
    public Handler readerHandler = new Handler(Looper.getMainLooper());
}
