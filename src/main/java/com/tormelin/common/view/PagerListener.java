package com.tormelin.common.view;

/** A page change listener of the form views. */
public interface PagerListener extends PagerLayout.OnPagerChangedListener {
}
