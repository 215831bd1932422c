/*
 * Declares a single no-argument change callback named onChanged.
 */
package com.tormelin.bookread.text.warehouse;

public interface PageListener {
    void onChanged();
}
