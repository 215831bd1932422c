package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormelin.bookread.text.warehouse.PageWarehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's page view. It holds the laid-out pages the loader hands it and draws the
 * current one, scrolled by the offset; listeners learn which page is drawn and how far it is
 * scrolled.
 */
public class TextDraw extends View implements PageWarehouse {

    /** Told which page was drawn and its scroll offset. */
    public interface DrawListener {
        void onPageDrawn(int pageIndex, float offset);
    }

    /** The last drawn position: the page index and the offset into it. */
    public static class ScrollPosition implements DrawListener {
        public int pageIndex;
        public float offset;

        @Override
        public void onPageDrawn(int pageIndex, float offset) {
            this.pageIndex = pageIndex;
            this.offset = offset;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DrawListener> drawListeners = new ArrayList<DrawListener>();
    private PageBuffer<PageLayout> pages = new PageBuffer<PageLayout>(5);
    private int pageIndex;
    private float offset;
    private boolean waiting;

    public TextDraw(Context context) {
        super(context);
    }

    public TextDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getOffset() {
        return offset;
    }

    /** Scrolls within the current page, moving to the next or previous page past its edges. */
    public void scrollBy(float dy) {
        offset += dy;
        PageLayout page = getCurrentPage();
        while (page != null && offset >= page.getPageHeight() && pages.get(pageIndex + 1) != null) {
            offset -= page.getPageHeight();
            page = pages.get(++pageIndex);
        }
        while (offset < 0 && pageIndex > 0 && pages.get(pageIndex - 1) != null) {
            page = pages.get(--pageIndex);
            offset += page.getPageHeight();
        }
        offset = Math.max(0, offset);
        invalidate();
    }

    @Override
    public PageLayout getCurrentPage() {
        return pages.get(pageIndex);
    }

    @Override
    public PageBuffer<PageLayout> getPages() {
        return pages;
    }

    @Override
    public void setPages(PageBuffer<PageLayout> pages) {
        this.pages = pages;
        invalidate();
    }

    @Override
    public PageLayout obtainPage(boolean createIfNull) {
        PageLayout page = getCurrentPage();
        if (page == null && createIfNull) {
            page = new PageLayout(0, getHeight(), getHeight());
            pages.setSlot(page, pageIndex);
        }
        return page;
    }

    @Override
    public void clear() {
        pages.reset();
        pageIndex = 0;
        offset = 0;
        invalidate();
    }

    @Override
    public void insertPage(int index, PageLayout page) {
        pages.insert(index, page);
        invalidate();
    }

    @Override
    public void setPage(int index, PageLayout page) {
        pages.setSlot(page, index);
        invalidate();
    }

    @Override
    public void addDrawListener(DrawListener listener) {
        if (!drawListeners.contains(listener)) {
            drawListeners.add(listener);
        }
    }

    /** Shows the pages as loading: nothing is drawn until it is cleared. */
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PageLayout page = getCurrentPage();
        if (waiting || page == null) {
            return;
        }
        page.draw(canvas, 0, -offset, paint);
        PageLayout next = pages.get(pageIndex + 1);
        if (next != null && offset > 0) {
            next.draw(canvas, 0, page.getPageHeight() - offset, paint);
        }
        for (DrawListener l : drawListeners) {
            l.onPageDrawn(pageIndex, offset);
        }
    }
}
