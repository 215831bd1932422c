package com.tormelin.common;

/** Told where the user moved the page navigation bar, as a percentage of the book. */
public interface NavigationScrollListener {
    void onScrolled(int percent);
}
