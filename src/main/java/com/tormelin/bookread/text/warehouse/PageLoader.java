/*
 * Builds one PageLayout at a time for a chapter, either forward from a byte position (nextPage) or
 * backward from the top of an existing page (previousPage). Text is read through a
 * ChapterTextReader borrowed from the ReaderCache in currentPage and handed back in a finally
 * block. Each block of text becomes a BookPage through BookPage.createPageSafely and layoutEngine,
 * and blocks are measured onto the page until its height is used up. PageLayout objects come from
 * PoolManager and failed ones go back to it. setSize supplies the view size and updateSettings
 * creates layoutEngine and sets up paint, so both run before pages are built.
 */
package com.tormelin.bookread.text.warehouse;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.readfile.ChapterTextReader;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.PlaceholderRenderer;
import com.tormelin.bookread.text.textpanel.ReaderMargins;
import com.tormelin.bookread.text.textpanel.TextPanelSettings;
import com.tormelin.bookread.text.textpanel.TypeSetFactory;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.changdulib.readfile.ReadFileEntry;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.common.data.PoolManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;
import com.tormelin.setting.color.FontFaceHelper;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Stack;

/**
 * PageLoader
 * 页面加载
 */
public class PageLoader {
    public static final boolean DEBUG = false;
    /**
     * Reader cache that openReader borrows from and releaseReader returns to.
     */
    public ReaderCache currentPage;
    TypesetBase layoutEngine;
    Paint paint;
    /**
     * Written by setSize and read in createPage and updateSettings; volatile so a write from one
     * thread is seen by another.
     */
    volatile int viewWidth;
    volatile int viewHeight;
    /**
     * Locale the break iterators were last built for. It is null at first, so the first
     * updateSettings always installs them.
     */
    private Locale currentLocale;
    /**
     * Null at first, so the first updateSettings always sets the typeface.
     */
    private String typefaceName = null;
    private float lastTextSize = 0f;
    private int pageIndex = 0;
    private Context context;
    /**
     * Passed by buildPreviousPage as a start position; buildNextPage turns any negative position
     * into chapter.fileSize plus that value.
     */
    public static final int INVALID_POSITION = -100;

    public PageLoader(Context context) {
        this.context = context;
        paint = new Paint();
    }

    /**
     * Wraps the chapter's name in a plain BookPage; both builders place it at the top of a
     * chapter's first page.
     */
    private BookPage createPageFromText(BookChapterInfo chapter, TypesetBase layout) {
        String chapterStr = chapter.chapterName;
        StringBuffer strBuilder = new StringBuffer(chapterStr);

        return BookPage.createPlainPage(strBuilder, layout);
    }

    /**
     * Fills a new page forward, from the text after the last block of nextPage when one is given,
     * otherwise from position. Blocks are read one at a time and appended until endY is reached or
     * the text runs out. Returns null when anything throws, after releasing the pooled page.
     */
    private PageLayout buildNextPage(PageLayout nextPage, BookChapterInfo chapter, long position, boolean changeServer) {
        PageLayout layout = createPage(chapter);
        // Only a page built from nothing at offset 0 without changeServer is treated as a
        // chapter's first page. isFirst then puts the chapter name on top; buildPreviousPage
        // passes changeServer true to leave the name off.
        layout.dirty = nextPage == null && position == 0 && !changeServer;
        AppSettings settings = AppSettings.getInstance();
        float beginY = getTopMargin();
        layout.setOffsetY(beginY);
        // Blocks are measured from one line height below the top margin.
        beginY += TextLayoutUtil.getLineHeight();
        int endY = layout.getPageHeight();
        TypesetBase workingLayout = layoutEngine;
        boolean isFirst = (layout.dirty);
        ChapterTextReader bis = null;
        BookPage pageLine;
        BookPage tailLine;

        if (!isFirst && nextPage != null) {
            tailLine = nextPage.getLines().size() > 0 ? nextPage.getLines().getLast() : null;
            if (tailLine != null) {
                int lastLineIndex = tailLine.getFirstLine();
                if (!tailLine.isInitialized()) {
                    //复制上一页最后一行，从其后续行继续排版
                    BookPage layoutTestPage = BookPage.copyPage(tailLine);
                    // The copy gets lastLineIndex + 1 through isSelectable, or lastLineIndex
                    // itself when isExtraSpacing() holds, before the rest of it is appended.
                    layoutTestPage.isSelectable(isExtraSpacing() ? lastLineIndex : lastLineIndex + 1);
                    beginY = appendLine(layout, layoutTestPage, beginY, endY);
                    // The page is already full from the carried-over remainder (or the remainder
                    // did not all fit), and the reader is never opened.
                    if (beginY >= endY || !layoutTestPage.isInitialized()) {
                        return layout;
                    }
                    position = layoutTestPage.getStartOffset();
                } else {
                    position = tailLine.getStartOffset();
                }
            }

        }

        try {
            ChapterTextReader reader = openReader(chapter);
            bis = reader;
            // Every return after this point still passes through the finally block that hands the
            // reader back.
            bis.seek(position, true);
            // When hasPayOrHint() is set, PlaceholderRenderer fills the page instead of chapter
            // text, and the page is marked enabled and dirty.
            if (chapter.hasPayOrHint()) {
                PlaceholderRenderer.render(context, layout, bis, layoutEngine, paint, beginY);
                layout.enabled = true;
                layout.dirty = true;
                return layout;
            }
            long startPos = position;
            if (isFirst) {
                BookPage pageFromText = createPageFromText(chapter, workingLayout);
                beginY = appendLine(layout, pageFromText, beginY, endY);
            }

            // A negative start is counted back from the chapter end: INVALID_POSITION with
            // fileSize 5000 gives 4900.
            if (startPos < 0) {
                startPos += chapter.fileSize;
            }
            bis.seek(startPos, true);
            boolean isAtBookBegin = (nextPage == null && startPos > 0);
            // With no preceding page and a start past 0, the seek has put the reader at the start
            // of the line holding startPos. The block is then shown from the line that contains startPos.
            if (isAtBookBegin) {
                bis.getPosition();
                bis.fillBuffer();
                // Should the reader stand after startPos, a step back is taken.
                if (startPos < bis.getPosition()) {
                    bis.previousLine();
                }

                String content = bis.readText();
                String lastLine = chapter.extra;
                pageLine = BookPage.createPageSafely(bis, workingLayout, settings, content, lastLine, 0, -1, context);

                if (pageLine != null) {
                    // findPositionByOffset maps startPos to a position within the block, which is
                    // handed to isSelectable before appending.
                    int positionInm = pageLine.findPositionByOffset(startPos);
                    pageLine.isSelectable(positionInm);
                    beginY = appendLine(layout, pageLine, beginY, endY);
                    if (beginY >= endY) {
                        return layout;
                    }
                }
            }

            // Passed to createPageSafely. After each block with lines it becomes that block's
            // getPageEndOffset(), so only the first block read here gets 0.
            int firstLine = 0;

            pageLine = null;

            // The loop ends when the page is full, when createPageSafely gives null or throws
            // (logged and treated like null), or when a block was not wholly placed.
            do {
                if (beginY >= endY) {
                    break;
                }
                try {
                    String content = bis.readText();
                    String lastLine = chapter.extra;
                    pageLine = BookPage.createPageSafely(bis, workingLayout, settings, content, lastLine, firstLine, -1, context);
                    if (pageLine != null && pageLine.getLastLine() > 0) {
                        firstLine = pageLine.getPageEndOffset();
                    }
                } catch (Exception e) {
                    LogUtil.d(e);
                    pageLine = null;
                }

                if (pageLine == null) {
                    break;
                }

                beginY = appendLine(layout, pageLine, beginY, endY);
            } while (beginY < endY && pageLine.isInitialized());

            // isLast stays true only when the loop ended on a null block. A block that did not
            // fully fit makes it false, and a full page whose last block fit is decided by the
            // reader position below.
            boolean isLast = true;

            if (pageLine != null) {
                isLast = false;
                if (pageLine.isInitialized()) {
                    // Runs once; the loop form only allows the early break. Under page mode 2, a
                    // current file entry with a blank path leaves isLast false; otherwise the page
                    // is last when the reader stands at or past getLength() - 1.
                    while (true) {
                        long colPos = bis.getPosition();
                        if (AppSettings.getInstance().getPageMode() == 2) {
                            ReadFileEntry entry = bis.getCurrentFile();
                            if (entry != null && entry.getFilePath() != null && StringUtil.isBlank(entry.getFilePath())) {
                                break;
                            }
                        }
                        isLast = colPos >= bis.getLength() - 1;
                        break;
                    }
                }
            }
            layout.enabled = isLast;
        } catch (Throwable tr) {
            PageWarehouse2.reportError(tr, chapter);
            PoolManager.getPool(PageLayout.class).release(layout);
            return null;
        } finally {
            releaseReader(chapter, bis);
        }

        return layout;
    }

    /**
     * Measures a block from beginY and returns the new Y even when the block is not kept; the
     * block joins the page only if Y advanced by at least getBottomSpacing(). With beginY 100,
     * spacing 12 and measured 108, nothing is added but 108 is returned, which still counts toward
     * filling the page.
     */
    private float appendLine(PageLayout layout, BookPage pageLine, float beginY, int endY) {
        AppSettings settings = AppSettings.getInstance();

        // When getPageMode() is 2, overlay blocks take no height and are not added.
        if (pageLine.isOverlay() && AppSettings.getInstance().getPageMode() == 2) {
            return beginY;
        }

        float measuredY = layout.measureLine(pageLine, beginY, paint);
        if (measuredY >= beginY + settings.getBottomSpacing()) {
            //占用了足够的高度才加入页面
            layout.addLine(pageLine);
        }
        return measuredY;
    }

    /**
     * Layout mode 0 uses the content offset alone; any other mode adds ReaderMargins.topMargin.
     */
    private float getTopMargin() {
        float sysTopMargin = TextPanelSettings.getInstance().getContentOffset();
        if (AppSettings.getInstance().getLayoutMode() == 0) {
            return sysTopMargin;
        } else {
            return sysTopMargin + ReaderMargins.topMargin;
        }
    }

    /**
     * With width 1080 and decoration insets of 40 on each side, the engine width becomes 1000.
     */
    private int adjustWidth(int pageWidth) {
        Rect decorationRect = DrawDecorationHelper.getContentRect();
        int totalMargin = 0;
        // Decoration margins are subtracted only when getLayoutMode() is 1 and
        // isDecorationEnabled() is set.
        if (AppSettings.getInstance().getLayoutMode() == 1) {
            if (AppSettings.getInstance().isDecorationEnabled()) {
                totalMargin = decorationRect.left + decorationRect.right;
            }
        }
        return pageWidth - totalMargin;
    }

    /**
     * Pooled pages are reused, so clearAll removes earlier content first. The usable height drops
     * by the banner dimension when the chapter allows a banner under layout mode 1, and always by
     * PanelMetrics.getTopOffset(), while the full viewHeight is still passed as the view height.
     */
    private PageLayout createPage(BookChapterInfo chapter) {
        PageLayout pageLayout = PoolManager.getPool(PageLayout.class).obtain();
        pageLayout.clearAll();
        pageLayout.disableDrawing();

        int pageHeight = viewHeight;
        if (chapter.supportBannerInjectOnContent && AppSettings.getInstance().getLayoutMode() == 1) {
            pageHeight -= ResourceUtil.getDimension(R.dimen.read_banner_ad_height);
        }
        pageLayout.setup(viewWidth, viewHeight, pageHeight - PanelMetrics.getTopOffset());
        pageLayout.chapter = chapter;
        return pageLayout;
    }

    /**
     * Each builder pairs this call with releaseReader in a finally block.
     */
    public ChapterTextReader openReader(BookChapterInfo chapter) throws IOException {

        return currentPage.takeReader(chapter);
    }

    /**
     * Builds the page that ends where previousLayout begins. Blocks are read backwards from that
     * point and pushed on a stack while they fit into the free height, then popped so the page is
     * laid out top to bottom. When previousLayout is missing, dirty or empty, the method either
     * reads back from the chapter's end or builds pages forward.
     */
    private PageLayout buildPreviousPage(PageLayout previousLayout, BookChapterInfo chapter, long offset) {
        BookPage lastLineOfCurrentPage = null;
        long position;
        //当前页面是脏页，要去重新布局查询上一页
        AppSettings settings = AppSettings.getInstance();
        int retryTimes = 0;
        // Only a clean previousLayout supplies a first block to work back from; a missing or dirty
        // one leads to the forward rebuild below.
        boolean needNewLayout = (previousLayout == null || previousLayout.dirty);
        if (!needNewLayout) {
            try {
                LinkedList<BookPage> pages = previousLayout.getLines();
                if (pages == null || pages.isEmpty()) {
                    lastLineOfCurrentPage = null;
                } else {
                    //获取布局中的第1行
                    lastLineOfCurrentPage = pages.getFirst();
                }
            } catch (Throwable t) {
                PageWarehouse2.reportError(t, chapter);
                lastLineOfCurrentPage = null;
            }
        }
        // Free height for the new page, shadowing the viewHeight field: the old page's height
        // minus the top margin, or 0 minus the margin when previousLayout is null.
        float viewHeight = (previousLayout == null ? 0 : previousLayout.getPageHeight()) - getTopMargin();
        // Blocks are found last-first, so the stack gives them back in reading order.
        Stack<BookPage> stack = new Stack<>();
        float lineHeight = TextLayoutUtil.getLineHeight();
        int startPosition = 0;
        if (lastLineOfCurrentPage == null) {
            // Position -1 means reading back from the reader's last byte. It is used for a clean
            // but empty page when hasPayOrHint() is false and the layout mode is not 1.
            if (!chapter.hasPayOrHint() && settings.getLayoutMode() != 1 && !needNewLayout) {
                position = -1; //上一页
            } else {
                //得到第1页的内容
                previousLayout = buildNextPage(null, chapter, INVALID_POSITION, false);

                retryTimes = 0;
                //逐页向后加载，最多5次，直到得到enabled的页面
                while (previousLayout != null && !previousLayout.enabled && retryTimes < 5) {
                    PageLayout next = nextPage(previousLayout, chapter, 0);
                    // The old page is released only after nextPage has read its last block.
                    PoolManager.getPool(PageLayout.class).release(previousLayout);
                    previousLayout = next;
                    ++retryTimes;
                }
                return previousLayout;
            }

        } else {
            startPosition = lastLineOfCurrentPage.getPageStartOffset();
            position = lastLineOfCurrentPage.getTotalLength();  //当前整页的字节位置
            int lineCount = lastLineOfCurrentPage.getLineCount();

            // A copy of the first block, set to line lineCount - 1, is pushed only when 0 <
            // getLineCount() < getLastLine(). Its height is lineCount lines plus lineCount - 1
            // paragraph gaps: 3 lines of 40 with gaps of 10 give 140.
            if (lineCount > 0 && lineCount < lastLineOfCurrentPage.getLastLine()) {
                BookPage lineForPrevPage = BookPage.copyPage(lastLineOfCurrentPage);
                if (isExtraSpacing()) {
                    lineCount ++;
                }
                int lineIdxForNextLine = lineCount - 1;
                lineForPrevPage.setCurrentLine(lineIdxForNextLine);
                float lineHeightWithExtra = lineCount * lineHeight + lineIdxForNextLine * (settings.getParagraphSpacing());
                if (lineHeightWithExtra > viewHeight) {
                    // Too tall, so only the lines that fit are kept: 100 free with lines of 40 and
                    // gaps of 10 gives (100 + 10) / 50 = 2, and nothing more can go on the page.
                    int totalOffset = (int)((viewHeight + settings.getParagraphSpacing()) / (settings.getParagraphSpacing() + lineHeight));
                    lineForPrevPage.isSelectable(lineForPrevPage.getLineCount() - totalOffset);
                    viewHeight = 0;
                } else {
                    lineForPrevPage.isSelectable(0);
                    viewHeight -= lineHeightWithExtra;
                    // Bottom spacing after the block is reserved too, as for every block pushed
                    // below.
                    viewHeight -= (settings.getBottomSpacing());
                }

                stack.push(lineForPrevPage);
            }
        }

        previousLayout = createPage(chapter);
        TypesetBase workingLayout = layoutEngine;
        // Nothing is read when no height is left or the first block already starts at 0.
        if (viewHeight > 0 && position != 0) {
            ChapterTextReader bis = null;
            try {
                bis = openReader(chapter);

                if (position == -1) {
                    // -1 becomes the reader's last byte position.
                    position = bis.getLength() - 1;
                }
                BookPage pageLine = null;
                bis.seek(position, true);

                do {

                    if (viewHeight - lineHeight <= 0) {
                        break;
                    } else {
                        if (position == 0) {
                            //首页
                            break;
                        } else {
                            // The seek, one previousLine, and more steps while the reader is still
                            // at or past position leave the reader on a line that begins before
                            // position.
                            bis.seek(position, true);
                            bis.previousLine();
                            while (bis.getPosition() >= position) { //回退到当前位置之前的行
                                bis.previousLine();
                            }
                            String content = bis.readText();
                            String lastLine = chapter.extra;
                            pageLine = BookPage.createPageSafely(bis, workingLayout, settings, content, lastLine, startPosition, position, context);
                            if (pageLine == null) {
                                break;
                            }
                            // position moves back to this block for the next pass; reaching 0 ends
                            // the loop at the chapter start.
                            position = pageLine.getTotalLength();

                            // Under page mode 2, overlay blocks are skipped without using height,
                            // matching appendLine.
                            if (pageLine.isOverlay() && settings.getPageMode() == 2) {
                                continue;
                            }
                        }
                    }

                    float measureLineHeight = 0;

                    if (pageLine.getLastLine() == 0) {
                        measureLineHeight = 0;
                    } else {
                        // Height of n lines with a gap between each: 4 lines of 40 with gaps of 10
                        // give 4 * 50 - 10 = 190.
                        measureLineHeight = pageLine.getLastLine() * (lineHeight + settings.getParagraphSpacing()) - settings.getParagraphSpacing();
                    }

                    if (measureLineHeight < viewHeight) {
                        //从后面往前，依次压栈
                        stack.push(pageLine);
                        viewHeight = viewHeight - measureLineHeight - (settings.getBottomSpacing());
                        continue;
                    } else {
                        // A block with more than one line that does not fit keeps only the last
                        // lines that do: 120 free with lines of 40 and gaps of 10 gives (120 + 10)
                        // / 50 = 2. A single-line block is dropped. Either way the search stops.
                        if (pageLine.getLastLine() > 1) {
                            int maxLines = (int)  ((viewHeight + settings.getParagraphSpacing()) / (lineHeight + settings.getParagraphSpacing()));
                            if (maxLines > 0) {
                                pageLine.isSelectable(pageLine.getLastLine() - maxLines);
                                pageLine.setCurrentLine(-1);
                                stack.push(pageLine);
                            }
                        }
                    }
                    break;
                } while (true);

            } catch (Throwable tr) {
                PageWarehouse2.reportError(tr, chapter);
                PoolManager.getPool(PageLayout.class).release(previousLayout);
                return null;
            } finally {
                releaseReader(chapter, bis);
            }
        }

        previousLayout.dirty = false;

        // The chapter start was reached. Under getLayoutMode() 1 the page is rebuilt forward from 0
        // instead.
        // Otherwise the title is added when it fits, and the page is marked dirty so the next
        // reload lays it out again.
        if (position == 0) { //第1页
            BookPage pageFromText = createPageFromText(chapter, workingLayout);
            // The name block is measured from Y 0, so the returned Y serves as its height.
            float imaginaryY = previousLayout.measureLine(pageFromText, 0, paint);
            boolean hasSpace = viewHeight + settings.getBottomSpacing() > imaginaryY; //空间够用
            if (AppSettings.getInstance().getLayoutMode() == 1) {
                PoolManager.getPool(PageLayout.class).release(previousLayout);
                // changeServer is !hasSpace, so the forward rebuild from 0 puts the name on top
                // only when it fits.
                return buildNextPage(null, chapter, 0, !hasSpace);
            }
            if (hasSpace) {
                stack.push(pageFromText);
                previousLayout.dirty = true; //当第1页（可能不完整）再次加载时，也重新布局
            }
        }

        //新布局，从上往下
        float beginY = getTopMargin();
        previousLayout.setOffsetY(beginY);
        beginY += lineHeight;
        BookPage tailLine = null;
        do {
            if (!stack.empty()) {
                tailLine = stack.pop();
                beginY = previousLayout.measureLine(tailLine, beginY, paint);
                previousLayout.addLine(tailLine);
            } else {
                tailLine = null;
            }
        } while (tailLine != null);
        return previousLayout;
    }

    /**
     * Applies the current settings to paint and layoutEngine, doing the costly work only on
     * change. The typeface is set when its name differs, the typeset cache is cleared when the
     * size or font changes, and the break iterators and auto spacing are set when the locale
     * changes. The line width is reset on every call so a new viewWidth takes effect.
     */
    public void updateSettings() {
        AppSettings settings = AppSettings.getInstance();
        String typefaceName = settings.getTypefaceName();
        boolean fontChanged = false;

        if (!typefaceName.equals(this.typefaceName)) {
            paint.setTypeface(FontFaceHelper.getTypeface(typefaceName));
            this.typefaceName = typefaceName;
            fontChanged = true;
        }

        Locale newLocale = TextLayoutUtil.getLocale();
        int spaceWidth = settings.getSpaceWidthSetting();

        if (layoutEngine == null) {
            // Created only on the first call; later calls adjust it.
            layoutEngine = TypeSetFactory.createWithIterators(paint, adjustWidth(viewWidth), spaceWidth, false, null, null);
        }

        layoutEngine.setSpaceWidth(spaceWidth);

        boolean textSizeChanged = false;
        float textSize = settings.getTextSizeSetting();

        if (textSize != lastTextSize) {
            paint.setTextSize(textSize);
            lastTextSize = textSize;
            textSizeChanged = true;
        }

        if (textSizeChanged || fontChanged) {
            // A static call, not tied to layoutEngine.
            TypesetBase.clearTypeset();
        }

        layoutEngine.setLineWidth(adjustWidth(viewWidth));

        if (!newLocale.equals(currentLocale)) {

            BreakIterator iterator = BreakIterator.getCharacterInstance(newLocale);
            BreakIterator wordInstance = BreakIterator.getWordInstance(newLocale);
            layoutEngine.setBreakIterators(wordInstance, iterator);
            layoutEngine.setAutoSpacing(TextLayoutUtil.getAlignMode() == 1);
            this.currentLocale = newLocale;
        }
    }

    public boolean hasSize() {
        return viewWidth > 0 && viewHeight > 0;
    }

    /**
     * Does not touch layoutEngine; its line width follows on the next updateSettings.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * True only when extra spacing is enabled and the layout mode is 1. It shifts the line from
     * which carried-over blocks continue.
     */
    private boolean isExtraSpacing() {
        return AppSettings.getInstance().isExtraSpacingEnabled() && (AppSettings.getInstance().getLayoutMode() == 1);
    }

    /**
     * 获取下一页
     */
    public PageLayout nextPage(PageLayout nextPage, BookChapterInfo chapter, long position) {
        // Null means the page could not be built; highlights are refreshed only on a real page.
        PageLayout newPage = buildNextPage(nextPage, chapter, position, false);
        if (newPage != null) {
            newPage.updateHighlights();
        }
        return newPage;
    }

    /**
     * 获取上一页
     */
    public PageLayout previousPage(PageLayout prevPage, BookChapterInfo chapter) {
        PageLayout newPage = buildPreviousPage(prevPage, chapter, 0);
        if (newPage != null) {
            newPage.updateHighlights();
        }
        return newPage;
    }

    /**
     * Returns the reader to currentPage so the next build can take it again.
     */
    public void releaseReader(BookChapterInfo chapter, ChapterTextReader r) {
        currentPage.putReader(chapter, r);
    }
}
