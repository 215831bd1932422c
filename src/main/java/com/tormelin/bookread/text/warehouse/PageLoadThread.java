/*
 * Background worker that lays out reader pages ahead of the user and hands them to the
 * PageWarehouse renderer on the Handler's thread. Each pass (doWork calling preloadPages) starts
 * from the chapter and offset set by setChapter. It fills whatever the shared pageCache lacks: the
 * five slots around centre slot 2 in page-turn mode, or the pages around the scroll position in
 * scroll mode. New pages come from PageLoader, are chained through their parent field and are
 * posted as messages; messages queued before cutoffTime are dropped and their pages returned to
 * the PageLayout pool. A missing or invalid chapter file triggers a throttled retry message asking
 * the PageChangeListener for that chapter.
 */
package com.tormelin.bookread.text.warehouse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageBuffer;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.LibConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.PoolManager;
import com.tormelin.frame.RateLimiter;
import com.tormelin.zone.novelzone.ChapterFileChecker;

import java.io.File;
import java.util.Map;

class PageLoadThread extends PeriodicWorker {

    public static final boolean DEBUG = false;

    /**
     * Message codes: LOAD_CURRENT pages go to renderer.insertPage (scroll mode), LOAD_NEXT pages
     * to renderer.setPage at a slot (page-turn mode), and RETRY_LOAD carries a chapter index in
     * arg1.
     */
    public static final int MSG_LOAD_CURRENT = 32;
    public static final int MSG_LOAD_NEXT = 33;
    public static final int MSG_RETRY_LOAD = 34;

    /**
     * Scroll position read under lock by the scroll-mode pass; PageWarehouse2 passes this same
     * object to renderer.addDrawListener.
     */
    public TextDraw.ScrollPosition drawState = new TextDraw.ScrollPosition();
    /**
     * Five slots, indexed 0 to 4 around CENTER_INDEX 2 in page-turn mode; each pass snapshots and
     * then resets it under lock.
     */
    final PageBuffer<PageLayout> pageCache = new PageBuffer<>(5);
    private static int CENTER_INDEX = 2;

    private PageWarehouse renderer;
    public Object lock = new Object();
    long chapterOffset = 0;
    BookChapterInfo chapter;
    private PageChangeListener listener;
    private Map<Integer, BookChapterInfo> chapters;
    /**
     * Uptime in milliseconds compared with Message.getWhen(); page messages queued earlier are
     * stale. It is volatile so that a write from another thread is seen by the handler.
     */
    public volatile long cutoffTime = 0;


    PageLoader loader;

    /**
     * The chapter map is shared by reference with PageWarehouse2, so chapters put there become
     * reachable by findChapter; the ReaderCache is handed to the new PageLoader.
     */
    public PageLoadThread(Context context, PageChangeListener listener, PageWarehouse warehouse, Map<Integer, BookChapterInfo> chapters, ReaderCache readerCache) {
        super();
        this.listener = listener;
        this.renderer = warehouse;
        this.chapters = chapters;
        loader = new PageLoader(context);
        loader.currentPage = readerCache;
    }

    /**
     * If page is dirty, the page before it comes from the previous chapter, otherwise from page's
     * own chapter; loader.previousPage receives the original page either way. Returns null when
     * interrupted, when there is no chapter or file path, or when the file needs a reload, in
     * which case a retry message for that chapter is posted.
     */
    private PageLayout decodePrevPage(PageLayout page, int pageIndex) {
        if (page == null) {
            return null;
        }
        PageLayout nextPage;
        BookChapterInfo chapter = page.chapter;
        if (page.dirty) {
            chapter = findPrevChapter(chapter, pageIndex);

            if (chapter == null)
                return null;
        }

        if (isInterrupted()) {
            return null;
        }
        if (chapter == null || StringUtil.isEmpty(chapter.filePath))
            return null;

        if (needsReload(new File(chapter.filePath), chapter)) {
            Message message = handler.obtainMessage();
            message.what = MSG_RETRY_LOAD;
            message.arg1 = chapter.chapterIndex;
            handler.sendMessage(message);
            return null;
        }

        nextPage = loader.previousPage(page, chapter);
        return nextPage;
    }

    /**
     * Looks up chapterIndex + offset in the shared map, so chapter 7 with offset -1 gives 6, while
     * chapter 0 with -1 gives -1 and null with no request. A missing entry or absent file posts a
     * retry message, throttled by RateLimiter, and yields null.
     */
    private BookChapterInfo findChapter(BookChapterInfo c, int offset, int pageIndex) {
        if (c == null)
            return null;
        int chapterIndex = c.chapterIndex + offset;
        if (chapterIndex < 0) {
            return null;
        }
        BookChapterInfo chapter = chapters.get(chapterIndex);
        if (chapter == null || chapter.filePath == null || !new File(chapter.filePath).exists()) {
            if (RateLimiter.allow(chapterIndex + 544, 600)) {
                Message message = handler.obtainMessage();
                message.what = MSG_RETRY_LOAD;
                message.arg1 = chapterIndex;
                handler.sendMessage(message);
            }
            return null;
        }
        return chapter;
    }

    private BookChapterInfo findNextChapter(BookChapterInfo c, int pageIndex) {
        return findChapter(c, 1, pageIndex);
    }

    private BookChapterInfo findPrevChapter(BookChapterInfo c, int pageIndex) {
        return findChapter(c, -1, pageIndex);
    }

    /**
     * True when the file is missing; for chapters with a book id and no pay or hint content,
     * ChapterFileChecker also judges the file. Otherwise any existing file is accepted.
     */
    private boolean needsReload(File file, BookChapterInfo c) {
        if (file == null || c == null) return true;

        if (!file.exists()) return true;
        if (c.hasBookId() && !c.hasPayOrHint())
            return ChapterFileChecker.isInvalid(file);
        return false;
    }

    /**
     * The page is passed to the Handler's thread with its slot or direction in arg1, and from here
     * the message handler owns it.
     */
    private void sendPage(int msg, PageLayout page, int pageIndex) {
        Message message = handler.obtainMessage();
        message.what = msg;
        message.arg1 = pageIndex;
        message.obj = page;
        handler.sendMessage(message);
    }

    /**
     * When page's enabled flag is set, loading continues at the next chapter: page is cleared so
     * loader.nextPage starts that chapter fresh. Otherwise it continues after page within the same
     * chapter. Null results follow the same rules as decodePrevPage.
     */
    private PageLayout decodeNextPage(PageLayout page, int pageIndex) {
        if (page == null) return null;
        BookChapterInfo chapter = page.chapter;
        if (page.enabled) {
            chapter = findNextChapter(chapter, pageIndex);
            page = null;
            if (chapter == null)
                return null;
        }

        if (isInterrupted()) {
            return null;
        }
        if (chapter == null || StringUtil.isEmpty(chapter.filePath)) {
            return null;
        }

        if (needsReload(new File(chapter.filePath), chapter)) {
            Message message = handler.obtainMessage();
            message.what = MSG_RETRY_LOAD;
            message.arg1 = chapter.chapterIndex;
            handler.sendMessage(message);
            return null;
        }


        PageLayout nextPage = loader.nextPage(page, chapter, 0);


        return nextPage;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * this object, not on the worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int messageType = msg.what;
            switch (messageType) {
                case MSG_RETRY_LOAD: {
                    int chapterIndex = msg.arg1;
                    // A second throttle, keyed by the Handler's hash code plus the chapter index,
                    // limits requests per chapter. It is skipped once requestStop has cleared
                    // listener.
                    if (RateLimiter.allow(hashCode() + chapterIndex, 2000) && listener != null) {
                        listener.requestChapter(chapterIndex);
                    }
                    break;
                }
                case MSG_LOAD_CURRENT: {
                    PageLayout page = (PageLayout) msg.obj;
                    // getWhen() is the uptime the message was queued for; anything queued before
                    // the latest invalidation is dropped and its page goes back to the pool
                    // instead of into the renderer.
                    if (msg.getWhen() < cutoffTime) {
                        if (LibConfig.getInstance().isDebug())
                            LogUtil.d("dirty pageBitmap occur!!!!!!!!!" + page.chapter.chapterIndex);
                        PoolManager.getPool(PageLayout.class).release(page);
                        break;
                    }
                    int pageIndex = msg.arg1;
                    renderer.insertPage(pageIndex, page);
                    break;
                }
                case MSG_LOAD_NEXT: {
                    PageLayout page = (PageLayout) msg.obj;
                    if (msg.getWhen() < cutoffTime) {
                        if (LibConfig.getInstance().isDebug())
                            LogUtil.d("dirty pageBitmap occur!!!!!!!!!" + page.chapter.chapterIndex);
                        PoolManager.getPool(PageLayout.class).release(page);
                        break;
                    }
                    int pageIndex = msg.arg1;
                    renderer.setPage(pageIndex, page);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Any Throwable from a pass is reported and does not propagate out of doWork.
     */
    @Override
    public void doWork() {
        try {
            preloadPages();
        } catch (Throwable e) {
            com.tormelin.analytics.Analytics.reportException(e);
        }
    }

    /**
     * Pending messages are removed before handler is nulled, so nothing already queued is
     * delivered after the stop.
     */
    @Override
    public void requestStop() {
        super.requestStop();
        listener = null;
        renderer = null;
        handler.removeMessages(MSG_LOAD_NEXT);
        handler.removeMessages(MSG_LOAD_CURRENT);
        handler.removeMessages(MSG_RETRY_LOAD);
        handler = null;
        chapters = null;
        loader = null;
    }


    /**
     * Nothing is built until the loader has a size and a chapter has been set.
     */
    public void preloadPages() {
        if (!loader.hasSize()) return;
        // Chapter and offset are copied into locals so that a setChapter call during the pass does
        // not change them midway.
        BookChapterInfo chapter = this.chapter;
        long chapterOffset = this.chapterOffset;

        if (chapter == null) return;
        if (isStopRequested()) return;

        if (isInterrupted()) return;
        System.currentTimeMillis();
        loader.updateSettings();
        // Any non-zero turn mode uses the five-slot layout; mode 0 falls through to the scroll
        // path below.
        if (com.tormelin.setting.ReadSetting.getInstance().getTurnMode() != 0) {
            // For centre 2 the slots are prevIndex 0, prePre 1, centre 2, nextIndex 3 and nextNext
            // 4, so prePre is the page directly before the centre.
            int centerIndex = CENTER_INDEX;
            int prePre = centerIndex - 1;
            int nextNext = centerIndex + 2;
            int nextIndex = centerIndex + 1;
            int prevIndex = centerIndex - 2;

            PageLayout center;
            PageLayout next;
            PageLayout nextNK;
            PageLayout pre;
            PageLayout prePrev;
            // Slots already filled in the snapshot are kept and only the empty ones are rebuilt
            // below.
            synchronized (lock) {
                center = pageCache.getSlot(centerIndex);
                next = pageCache.getSlot(nextIndex);
                nextNK = pageCache.getSlot(nextNext);
                pre = pageCache.getSlot(prePre);
                prePrev = pageCache.getSlot(prevIndex);
                pageCache.reset();
            }

            if (isInterrupted()) return;
            // alloc layout
            if (center == null) {
                // An empty centre is laid out fresh from the stored chapter offset and has no
                // parent.
                center = loader.nextPage(null, chapter, chapterOffset);
                if (isInterrupted() || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(center);
                    return;
                }
                if (center != null) {
                    center.parent = null;
                    sendPage(MSG_LOAD_NEXT, center, centerIndex);
                }
            }


            if (isStopRequested()) return;
            if (next == null) {
                next = decodeNextPage(center, nextIndex);
                // If the pass was interrupted or stopped while decoding, the page goes back to the
                // pool instead of being posted.
                if (isInterrupted() || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(next);
                    return;
                }
                if (next != null) {
                    next.parent = center;
                    sendPage(MSG_LOAD_NEXT, next, nextIndex);
                }
            }

            if (pre == null) {
                pre = decodePrevPage(center, prePre);
                if (isInterrupted() || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(pre);
                    return;
                }
                if (pre != null) {
                    pre.parent = center;
                    sendPage(MSG_LOAD_NEXT, pre, prePre);
                }
            }


            // Outer pages are decoded from their inner neighbours, so when next or pre is null
            // these decodes return null as well.
            if (nextNK == null) {
                PageLayout p = decodeNextPage(next, nextNext);
                if (isInterrupted() || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(p);
                    return;
                }
                if (p != null) {
                    p.parent = next;
                    sendPage(MSG_LOAD_NEXT, p, nextNext);
                }
            }

            if (prePrev == null) {
                PageLayout p = decodePrevPage(pre, prevIndex);
                if (isInterrupted() || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(p);
                    return;
                }
                if (p != null) {
                    p.parent = pre;
                    sendPage(MSG_LOAD_NEXT, p, prevIndex);
                }
            }

            if (isStopRequested()) return;
            return;
        }


        // scroll mode: read the current position from the cache
        PageLayout page;
        PageLayout next;
        PageLayout prev;
        int pageCount;
        int pageIndex;

        // Once the scroll offset reaches two-thirds of the page height, the following page counts
        // as current: offset 600 on a 900-high page gives 600 ≥ 600, so pageIndex + 1. The first
        // and last cached pages become the anchors for extending backwards (next) and forwards
        // (prev).
        synchronized (lock) {
            pageCount = pageCache.size();
            TextDraw.ScrollPosition state = drawState;
            pageIndex = state.pageIndex;
            float delta = state.offset;
            page = pageCache.get(pageIndex);
            if (page != null) {
                if (pageCount > 0 && delta >= page.getPageHeight() * 2.0F / 3.0F)
                    ++pageIndex;
                if (pageCount == 0)
                    page = null;
                else
                    page = pageCache.get(pageIndex);
            }
            next = pageCount == 0 ? null : pageCache.first();
            prev = pageCount == 0 ? null : pageCache.last();
            pageCache.reset();
        }

        // With nothing cached, the page at the stored offset is laid out and treated as both the
        // first and the last page.
        if (page == null) {
            next = loader.nextPage(null, chapter, chapterOffset);
            if (isInterrupted() || isStopRequested()) {
                PoolManager.getPool(PageLayout.class).release(next);
                return;
            }

            if (next == null) {
                return;
            }
            next.parent = null;
            sendPage(MSG_LOAD_CURRENT, next, 1);
            prev = next;
            pageCount = 1;
        }

        if (next == null) {
            return;
        }

        // This is how many pages to append so that three remain from the current page to the end;
        // with 4 cached and pageIndex 2, 3 - (4 - 2) = 1 page is added after the last.
        int diff = 3 - (pageCount - pageIndex);
        if (diff > 0) {
            PageLayout p = prev;
            for (int i = 0; i < diff; i++) {
                if (isInterrupted()
                        || isStopRequested()) {
                    return;
                }

                p = decodeNextPage(p, i);
                // A null result ends only the forward fill; the backward fill below still runs.
                if (p == null) {
                    break;
                }

                if (isInterrupted()
                        || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(p);
                    return;
                }
                p.parent = prev;
                sendPage(MSG_LOAD_CURRENT, p, 1);
                prev = p;
            }
        }

        // Two pages are kept before the current one, so pageIndex 0 prepends two pages from the
        // first page and pageIndex 1 prepends one.
        diff = 2 - pageIndex;
        if (diff > 0) {
            PageLayout p = next;
            for (int i = 0; i < diff; i++) {
                if (isInterrupted()
                        || isStopRequested()) {
                    return;
                }


                p = decodePrevPage(p, i);
                if (p == null)
                    return;

                if (isInterrupted()
                        || isStopRequested()) {
                    PoolManager.getPool(PageLayout.class).release(p);
                    return;
                }
                p.parent = next;
                // Prepended pages are posted with -1 and appended ones with 1; each is parented to
                // the page it was decoded from.
                sendPage(MSG_LOAD_CURRENT, p, -1);
                next = p;
            }
        }

    }

    /**
     * Also discards queued chapter retry messages; page messages are filtered by cutoffTime
     * instead.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        handler.removeMessages(MSG_RETRY_LOAD);
    }

    /**
     * loader is read once into a local because requestStop may null the field.
     */
    public void setPageSize(int width, int height) {
        PageLoader l = loader;
        if (l != null)
            l.setSize(width, height);
    }

    /**
     * These values are read by the next preloadPages pass; setting them does not start a pass by
     * itself, so PageWarehouse2 follows with scheduleRefresh or requestRedraw.
     */
    public void setChapter(BookChapterInfo c, long offset) {
        chapter = c;
        this.chapterOffset = offset;
    }
}
