/*
 * Declares access to a PageBuffer of PageLayout pages, the current page and an offset. It also
 * declares calls to obtain, insert, replace and clear pages and to register TextDraw draw
 * listeners.
 */
package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageBuffer;
import com.tormelin.bookread.text.textpanel.TextDraw;

public interface PageWarehouse {
    float getOffset();
    PageLayout getCurrentPage();
    PageBuffer<PageLayout> getPages();
    void setPages(PageBuffer<PageLayout> pages);
    PageLayout obtainPage(boolean createIfNull);
    void clear();

    void insertPage(int index, PageLayout page);

    void setPage(int index, PageLayout page);

    void addDrawListener(TextDraw.DrawListener listener);

}
