package com.tormelin;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;

/**
 * Base of the text reader; readerListener loads the chapter images of online chapters.
 */
public abstract class TextReaderActivity extends ReaderActivity {
    protected IDrawablePullover readerListener = DrawablePulloverHolder.getPullover();
}
