/*
 * Notified by PageBitmapTask, on the main thread, when a page finishes drawing.
 */
package com.tormelin.bookread.text.textpanel;

public interface PageListener {

    void onPage(PageLayout page);
}
