/*
 * Coordinates the reader's page pipeline: it owns the chapter map shared with a PageLoadThread
 * that it starts at construction, and turns reader events into reloads. Changes of position, view
 * size or layout go through requestRedraw, which clears the renderer and calls scheduleRefresh.
 * scheduleRefresh debounces these into a single invalidateLoader run 16 ms later. invalidateLoader
 * calls renderer.setPages and addDrawListener with the loader's cache and scroll state under the
 * loader's lock, then stamps cutoffTime and interrupts the loader.
 */
package com.tormelin.bookread.text.warehouse;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageBuffer;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageRenderer;
import com.tormelin.changdulib.LibConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.PoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageWarehouse2 {

    private Handler handler;
    private PageWarehouse renderer;
    /**
     * A ConcurrentHashMap, keyed by chapterIndex, because the loader thread reads it in
     * findChapter while this class writes to it.
     */
    Map<Integer, BookChapterInfo> chapters = new ConcurrentHashMap<Integer, BookChapterInfo>();
    PageLoadThread loader;

    public final static class Snapshot {
        public boolean ready;
        public boolean flagged;
        public long timestamp;
    }

    /**
     * The chapter's debug string is attached to the report only when c is non-null.
     */
    public static final void reportError(Throwable error, BookChapterInfo c) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (c != null)
            map.put("bookChapterInfo", c.toDebugString());
        Analytics.reportExceptionWithInfo(error, map);
    }

    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateLoader();
        }
    };

    public PageWarehouse2(Context context, PageChangeListener listener, PageWarehouse renderer, ReaderCache readerCache) {
        super();
        this.renderer = renderer;
        handler = new Handler();
        loader = new PageLoadThread(context, listener, renderer, chapters, readerCache);
        loader.start();
    }

    private void invalidateLoader() {
        //渲染线程拷贝缓存
        synchronized (loader.lock) {
            renderer.setPages(loader.pageCache);
            renderer.addDrawListener(loader.drawState);
        }
        try {
            final PageLoadThread loader = this.loader;
            if (loader != null) {
                // Setting cutoffTime before interrupting makes the loader's handler drop every
                // page message queued until now, so pages built for the old state never reach the
                // renderer.
                loader.cutoffTime = SystemClock.uptimeMillis();
                loader.interrupt();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void putChapter(BookChapterInfo c) {
        chapters.put(c.chapterIndex, c);
    }


    /**
     * Re-anchors the loader at the first text position of the page on screen, so the next pass
     * lays out around what the user sees; with no page shown, the old anchor stays.
     */
    public void syncLoader() {
        PageLayout page = renderer.getCurrentPage();
        if (page != null) {
            loader.setChapter(page.getChapter(), page.getFirstPosition());
        }
        scheduleRefresh();
    }

    public void onStart() {

    }

    public void onStop() {
    }

    public void onPause() {
        PageLayout page = renderer.getCurrentPage();
        if (page != null) {
            loader.setChapter(page.getChapter(), page.getFirstPosition());
        }
        scheduleRefresh();
    }

    public void recycleChapters() {
        for (BookChapterInfo c : chapters.values()) {
            c.reset();
        }
    }

    public void clearChapters() {
        chapters.clear();
    }

    /**
     * Removing the pending callback first collapses close calls into one run: three calls 5 ms
     * apart run invalidateLoader once, 16 ms after the last.
     */
    public void scheduleRefresh() {
        handler.removeCallbacks(reloadRunnable);
        handler.postDelayed(reloadRunnable, 16);
    }

    public int[] viewSize = new int[2];

    public BookChapterInfo getChapter(int index) {
        return chapters.get(index);
    }

    /**
     * Linear scan by chapter id; key must not be null because key.equals is called on it.
     */
    public BookChapterInfo findChapterByKey(String key) {
        for (BookChapterInfo c : chapters.values()) {
            if (key.equals(c.getChapterId()))
                return c;
        }
        return null;
    }

    public BookChapterInfo getCurrentChapter() {
        return getChapterAt(false);
    }

    /**
     * Uses the chapter of the renderer's page when there is one, otherwise the loader's anchor
     * chapter, which is null before any setChapter call.
     */
    public BookChapterInfo getChapterAt(boolean next) {
        PageLayout page = renderer.obtainPage(next);
        return page != null ? page.getChapter() : loader.chapter;
    }

    public void setOffset(long offset) {
        BookChapterInfo cur = getCurrentChapter();
        setChapterOffset(cur, offset);
    }

    /**
     * Null chapters are ignored; putting the chapter into the shared map makes it findable by
     * index for the loader.
     */
    public void setChapterOffset(BookChapterInfo chapter, long offset) {
        if (chapter == null) return;
        loader.setChapter(chapter, offset);
        chapters.put(chapter.chapterIndex, chapter);
        requestRedraw();
    }

    /**
     * In page-turn mode this finds the first slot, 0 to 4, holding an enabled page of this
     * chapter, and does nothing if none matches. It then interrupts the loader, empties one side
     * of the buffer from that slot, and calls scheduleRefresh so the loader refills the empty
     * slots. In scroll mode the whole view is rebuilt instead.
     */
    public void onChapterEnd(BookChapterInfo chapter) {
        if (com.tormelin.setting.ReadSetting.getInstance().getTurnMode() != 0) {
            PageBuffer<PageLayout> pages = renderer.getPages();
            int findPageIndex = -1;
            for (int i = 0; i < 5; i++) {
                PageLayout page = pages.getSlot(i);
                if (page != null && page.enabled && page.chapter == chapter) {
                    findPageIndex = i;
                    break;
                }
            }
            if (LibConfig.getInstance().isDebug()) {
                LogUtil.d(new Throwable("onChapterEndChange" + "findPageIndex:" + findPageIndex + chapter.toDebugString()));
            }
            if (findPageIndex == -1) return;

            loader.interrupt();

            // A match before the centre clears from slot 0 up to it, so a match at slot 1 clears
            // slots 0 and 1; a match at slot 3 clears slots 3 and 4.
            if (findPageIndex < 2) {
                for (int i = 0; i <= findPageIndex; i++) {
                    PageLayout page = pages.getSlot(i);
                    if (page != null) {
                        pages.setSlot(null, i);
                        PoolManager.getPool(PageLayout.class).release(page);
                    }
                }
            } else {
                for (int i = findPageIndex; i < 5; i++) {
                    PageLayout page = pages.getSlot(i);
                    if (page != null) {
                        pages.setSlot(null, i);
                        PoolManager.getPool(PageLayout.class).release(page);
                    }
                }
            }


            scheduleRefresh();
            return;
        }
        if (LibConfig.getInstance().isDebug()) {
            LogUtil.d(new Throwable("onChapterEndChange" + chapter.toDebugString()));
        }
        requestRedraw();
    }

    /**
     * The pending reload is cancelled before the loader is stopped, so invalidateLoader cannot run
     * against a stopped loader.
     */
    public void destroy() {
        handler.removeCallbacks(reloadRunnable);
        loader.requestStop();
        PageWarehouse vat = renderer;
        if (vat == null) return;
        vat.clear();
    }

    public void onLayoutChanged(float lineSpace) {
        requestRedraw();
    }

    /**
     * Non-positive sizes and an unchanged size are ignored, so repeated identical layout passes do
     * not force a rebuild.
     */
    public void setViewSize(int w, int h) {
        if (w <= 0 || h <= 0) return;
        if (w != viewSize[0] || h != viewSize[1]) {
            viewSize[0] = w;
            viewSize[1] = h;
            loader.setPageSize(w, h);
            requestRedraw();
        }
    }

    /**
     * Does nothing until the loader has a chapter; otherwise it clears all renderer pages so the
     * next pass lays out every slot again.
     */
    public void requestRedraw() {
        PageLoadThread loader = this.loader;
        if (null != loader.chapter) {
            renderer.clear();
            scheduleRefresh();
        }
    }


    public void setPagesDrawing() {
        PageBuffer<PageLayout> pages = renderer.getPages();
        for (int i = 0; i < 5; i++) {
            PageLayout page = pages.getSlot(i);
            if (page == null) continue;
            PageRenderer helper = page.getHelper();
            if (helper != null) {
                helper.startDrawing(true);
            }
        }
    }

    public void resetPagesDrawing() {
        PageBuffer<PageLayout> pages = renderer.getPages();
        for (int i = 0; i < 5; i++) {
            PageLayout page = pages.getSlot(i);
            if (page == null) continue;
            page.stopAnimations();
            PageRenderer helper = page.getHelper();
            if (helper != null) {
                helper.setBusy(false);
            }
        }
    }

    /**
     * rate is a fraction of the file size, clamped to [0, fileSize - 100]: 10000 bytes at 0.5
     * gives 5000, at 1.0 gives 9900, and files under 100 bytes give 0.
     */
    public void seekChapter(float rate) {
        BookChapterInfo cur = getCurrentChapter();
        long fileSize = cur.fileSize;
        setChapterOffset(cur, Math.max(0, Math.min((long) (fileSize * rate), fileSize - 100)));
    }
}
