package com.tormelin.common.view;

/** A touch listener of the form views' pagers. */
public interface SingleTouchListener extends PagerView.OnSingleTouchListener {
}
