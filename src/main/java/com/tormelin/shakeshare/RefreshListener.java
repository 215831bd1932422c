package com.tormelin.shakeshare;

/**
 * Told when the user pulled a list down to refresh it.
 */
public interface RefreshListener {
    void onRefresh();
}
