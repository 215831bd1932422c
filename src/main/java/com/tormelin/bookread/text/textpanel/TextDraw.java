package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormelin.bookplayer.TtsTextSpan;
import com.tormelin.bookread.text.BackgroundRenderer;
import com.tormelin.bookread.text.warehouse.PageWarehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's page view. It holds the laid-out pages the loader hands it, has each drawn into
 * its page bitmap and draws the current one over the reading background, scrolled by the offset;
 * listeners learn which page is drawn and how far it is scrolled.
 */
public class TextDraw extends View implements PageWarehouse, PageListener {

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
    private boolean frozen;
    private boolean playBookMode;
    private boolean listenSettingShown;
    private boolean listenSettingHidden;
    private PageLayout highlightPage;
    private int highlightStart = -1;
    private int highlightEnd = -1;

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

    /** Scrolls within the current page, moving to the next or previous page past its edges. Frozen: no move. */
    public void scrollBy(float dy) {
        if (frozen) {
            return;
        }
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
        notifyDrawn();
        invalidate();
    }

    private void notifyDrawn() {
        for (DrawListener l : drawListeners) {
            l.onPageDrawn(pageIndex, offset);
        }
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
    /** Copies the pages held here into the loader's buffer, which decodes only the missing ones. */
    public void setPages(PageBuffer<PageLayout> target) {
        for (int i = 0; i < 5; i++) {
            target.setSlot(pages.getSlot(i), i);
        }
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
        boolean full = pages.size() == 5;
        if (pages.insert(index, page) ? pages.size() > 1 : full) {
            pageIndex = Math.max(0, pageIndex + (index < 0 ? 1 : -1));
        }
        startDrawing(page);
        notifyDrawn();
        invalidate();
    }

    @Override
    public void setPage(int index, PageLayout page) {
        pages.setSlot(page, index);
        startDrawing(page);
        invalidate();
    }

    /** Has the laid-out page drawn into its page bitmap; onPage shows it when done. */
    private void startDrawing(PageLayout page) {
        if (page != null) {
            page.setListener(this);
            page.getHelper().startDrawing(true);
        }
    }

    @Override
    public void onPage(PageLayout page) {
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

    /** Frozen pages do not scroll (while listening). */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void resumeAutoScroll() {
        frozen = false;
        invalidate();
    }

    /** Listening: the pages hold still and the spoken text is marked. */
    public void setPlayBookMode(boolean on) {
        playBookMode = on;
        frozen = on;
        if (!on) {
            resetLayout();
        }
    }

    public boolean isPlayBookActive() {
        return playBookMode;
    }

    public void setListenSettingShow(boolean shown) {
        listenSettingShown = shown;
        if (shown) {
            listenSettingHidden = false;
        }
    }

    /** A tap outside the shown listen panel lets it go (true). */
    public void setListenSettingHide(boolean hide) {
        listenSettingHidden = hide;
    }

    /** The listen panel is open and was not tapped away: speech must not start. */
    public boolean isSettingPanelBlocking() {
        return listenSettingShown && !listenSettingHidden;
    }

    /** The text of the current page, line by line (image lines give nothing). */
    private String pageText(PageLayout page) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 1000 && page.hasLines(); i++) {
            String line = page.getTextFrom(i, 0);
            if (page.getPositionAt(i, 0, false) == -1 && line != null && line.length() > 0) {
                break;
            }
            if (line != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Gives span the text of the current page when it holds another page's text. False when the
     * span already had this page (it was spoken) or the page has no text.
     */
    public boolean isSpanAttached(TtsTextSpan span) {
        PageLayout page = getCurrentPage();
        if (page == null || span.getSource() == page) {
            return false;
        }
        String text = pageText(page);
        span.attach(page, text);
        resetLayout();
        return text.length() > 0;
    }

    /** Marks the spoken chars; true when the mark lies on the current page and moved. */
    public boolean highlightRange(TtsTextSpan.Range start, TtsTextSpan.Range end) {
        if (start.value == null || start.value != end.value
                || (start.value == highlightPage && start.offset == highlightStart && end.offset == highlightEnd)) {
            return false;
        }
        highlightPage = (PageLayout) start.value;
        highlightStart = start.offset;
        highlightEnd = end.offset;
        return true;
    }

    /** The marked text is not on the page shown: the view must move to it. */
    public boolean needsRelayout() {
        return highlightPage != null && highlightPage != getCurrentPage();
    }

    public void resetLayout() {
        highlightPage = null;
        highlightStart = -1;
        highlightEnd = -1;
    }

    /** Back to the top of the current page (scrolled: also drop the mark). */
    public void resetPaging(boolean scrolled) {
        offset = 0;
        if (scrolled) {
            resetLayout();
        }
        invalidate();
    }

    public void scrollNextPage() {
        if (pages.get(pageIndex + 1) != null) {
            pageIndex++;
            offset = 0;
            invalidate();
        }
    }

    public boolean isPageLoaded() {
        PageLayout page = getCurrentPage();
        return page != null && page.isReady();
    }

    /** The text position of the page shown. */
    public long getCurrentOffset() {
        PageLayout page = getCurrentPage();
        return page == null ? 0 : page.getFirstPosition();
    }

    /** Shows the loaded page holding text position. */
    public void seekTo(int position) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageLayout page = pages.get(i);
            if (page != null && page.getFirstPosition() <= position) {
                pageIndex = i;
                offset = 0;
                invalidate();
                return;
            }
        }
    }

    /** How far through the loaded pages the view is, 0..1. */
    public float getProgressFraction() {
        int count = pages.size();
        PageLayout page = getCurrentPage();
        if (count == 0 || page == null) {
            return 0;
        }
        float inPage = page.getPageHeight() > 0 ? offset / page.getPageHeight() : 0;
        return Math.min(1f, (pageIndex + inPage + 1) / count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BackgroundRenderer.getInstance().drawBackground(canvas);
        PageLayout page = getCurrentPage();
        if (waiting || page == null) {
            return;
        }
        page.draw(canvas, 0, -offset, paint);
        PageLayout next = pages.get(pageIndex + 1);
        if (next != null && offset > 0) {
            next.draw(canvas, 0, page.getPageHeight() - offset, paint);
        }
        notifyDrawn();
    }
}
