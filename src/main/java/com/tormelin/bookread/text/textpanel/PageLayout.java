/*
 * Holds the ordered BookPage items that make up one displayed page, together with the page's
 * vertical geometry: top, bottom, pageHeight, offsetY, contentBottom and drawOffset. Items enter
 * through addLine, which registers this object as their listener, hands PageElement items to the
 * PageRenderer and recomputes firstPosition from the first item. layoutLine asks each item for its
 * end Y and keeps contentBottom and drawOffset current. Hit-testing methods walk the list from
 * offsetY, adding item heights, to map a Y coordinate to an item and a row. Drawing goes through
 * the PageRenderer created in setup; clearAll empties the page for reuse, while release drops the
 * list and renderer until getLines or getHelper recreates them.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.tormelin.ReadingState;
import com.tormelin.bookread.text.readfile.BasePageItem;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.readfile.ChapterComments;
import com.tormelin.bookread.text.readfile.ChapterTextPage;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.readfile.TouchHandler;
import com.tormelin.bookread.text.readfile.ViewBasedPage;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.common.data.ReleaseListener;
import com.tormelin.setting.AppSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 单页（可能包含多行文本）的上下文数据。
 */
public class PageLayout implements ViewCallback, ReleaseListener {
    public static final float DEFAULT_RATIO = 0.1f;
    public BookChapterInfo chapter;
    public PageLayout parent;
    public FrameLayout container;
    private boolean locked;
    /**
     * Shared by every instance; setup adds it to both the top and bottom edges, and getPadding
     * exposes it.
     */
    private static int sPadding;
    public boolean enabled = true;
    /**
     * True when the padded top lies below the padded bottom; passed to each item's measureLineEnd
     * and published through PageMetrics.
     */
    private boolean reversed;
    private PageListener listener;
    private PageRenderer helper;
    /**
     * Becomes null after release. hasSpecialAt, hasClickableAt, drawLines, getOffsetOfLine,
     * isAtLineEnd, getLineOffsetById and fillParaInfo iterate it without a null check, so call
     * them only while the list exists or after getLines has recreated it.
     */
    private LinkedList<BookPage> lines = new LinkedList<>();
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative sentinel; it stays there
     * until setScale is called.
     */
    private float scale = Float.MIN_VALUE;
    private int bottom = 0;
    private int top = 0;
    private int pageHeight = 0;
    /**
     * Origin for the hit-testing walks; item heights are added to it to find where each item
     * starts.
     */
    private float offsetY = 0;
    /**
     * Layout end Y of the last item accepted by layoutLine; an item that overflows the page leaves
     * it unchanged.
     */
    private float contentBottom = 0;
    private boolean ready = false;
    private long firstPosition = 0;
    boolean disabled = false; // 强制不绘制
    private float drawOffset = 0f;
    /**
     * Stays at -100 until drawAt records the value passed to the renderer.
     */
    private float scrollT = -100;
    public boolean dirty = false;

    /**
     * Delegates to setup, so the item list and renderer exist as soon as the object is built.
     */
    public PageLayout(int top, int bottom, int pageHeight) {
        setup(top, bottom, pageHeight);
    }

    public static int getPadding() {
        return sPadding;
    }

    /**
     * Runs before every draw so that each item reports back to this page even if it was moved from
     * another one; exceptions are printed and swallowed so drawing still goes ahead.
     */
    private void attachLines() {
        if (lines == null) return;

        try {
            for (BookPage line : lines) {
                line.setPageListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearHelper() {
        if (helper != null) {
            helper.reset();
        }
    }

    /**
     * Null and recycled bitmaps are skipped because Android throws when erasing a recycled bitmap.
     */
    public static void clearBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public float getContentBottom() {
        return contentBottom;
    }

    public String getTextFrom(int index, int offset) {
        return getTextRange(index, offset, -1);
    }

    /**
     * maxLength -1 means no limit. Example: for buffer "abcdefghijkl" with start -1, start becomes
     * min(12, 10) = 10 and the result is "kl"; with start 2 and maxLength 3 the result is "cde".
     */
    public String getTextRange(int startChar, int start, int maxLength) {
        if (lines == null || lines.isEmpty()) return null;

        // Example with five items: index -3 reads item 0 and index 7 reads item 4, so an
        // out-of-range request still returns text from an end item.
        int index = startChar;

        // The index is clamped into range below.
        if (index < 0) {
            index = 0;
        }

        if (index >= lines.size()) {
            index = lines.size() - 1;
        }
        BookPage line = lines.get(index);

        // Items that report hasContent give "" instead of buffer text.
        if (line.hasContent()) {
            return "";
        }

        if (start < 0) {
            start = line.getBuffer().length();
            start = start > 10 ? 10 : start;
            LogUtil.d("index == -1");
        }

        String strLine = line.getBuffer().substring(start);

        if (maxLength != -1 && strLine.length() > maxLength) {
            strLine = strLine.substring(0, maxLength);
        }

        strLine = strLine.replace('\r', ' ');// '\r'强制转换为空格，避免换行
        return strLine;
    }

    /**
     * Only when the navigation bar position setting is 1 are the inset's top and bottom
     * subtracted. Example: bottom 2000 with insets top 0 and bottom 120 gives 1880.
     */
    public int getAvailableHeight() {
        int display_nav_pos = AppSettings.getInstance().getNavigationBarPosition();

        if (display_nav_pos == 1) {
            Rect rect = DrawDecorationHelper.getNavigationBarInsets();
            return bottom - rect.top - rect.bottom;
        } else {
            return bottom;
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns "" when there is no list, but null when the lookup fails, for example when
     * LinkedList.get throws for a bad index, so callers must handle both.
     */
    public String getLineTextAt(int index, float x, float y) {
        if (lines == null) {
            return "";
        }

        try {
            BookPage line = lines.get(index);
            String str = line.getTextAt(x, y);
            return str;
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * float line 行号，本方法为过程函数，最终须返回到偏移位置
     *
     * @return drawY偏移
     */
    public float getOffsetOfLine(float y, float letterSpacing, float lineHeight, float threshold) {
        // The early exit compares against the field offsetY; the walk below uses a local copy so
        // the field is never changed. Example: items 300 and 500 high, letterSpacing 20, y 400:
        // item 0 ends at 320, which is below 400, so the local offset becomes 320; item 1 reaches
        // 840 and is chosen. With lineHeight 40 the row is (400-320)/40 = 2 and the result is 320
        // + 2*40 = 400.
        if (y > (contentBottom - offsetY)) return 0;
        int i = 0;
        BookPage line = null;
        float offsetY = this.getOffsetY();
        for (i = 0; i < lines.size(); i++) {
            if (lines.get(i).getPageHeight() == 0f)
                continue;

            line = lines.get(i);

            if (line.getPageHeight() + offsetY + letterSpacing >= y) {
                break;
            } else {
                if (lines.get(i).getPageHeight() != 0) {
                    offsetY += lines.get(i).getPageHeight() + letterSpacing;
                }
            }
        }

        // Reached when every item has zero height, so no item could be picked.
        if (line == null) return 0;
        float lineTop = 0f;

        lineTop = (int) ((y - offsetY) / lineHeight);
        float temp = ((y - offsetY) % lineHeight);
        // A remainder above three quarters of threshold rounds up to the next row.
        if (temp > threshold * 3 / 4) {
            lineTop += 1;
        }

        if (lineTop > line.getLastLine() - 1) {
            lineTop = line.getLastLine() - 1;
        }
        // Rows below 1 snap to the item's start offset, or, for a BasePageItem, to the offset plus
        // its full height.
        if (lineTop < 1) {
            lineTop = offsetY + (line instanceof BasePageItem ? line.getPageHeight() : 0);
        } else {
            lineTop = offsetY + lineTop * lineHeight;
        }
        return lineTop;
    }

    /**
     * Matches the item whose getTotalLength equals startPosition and adds the shared PageMetrics
     * top offset. A return of 0 means no item matched, which callers cannot tell apart from a real
     * offset of 0.
     */
    public float getLineOffsetById(long startPosition, int index, float letterSpacing, float lineHeight) {
        float offsetY = this.getOffsetY();
        offsetY += PageMetrics.getInstance().getTopOffset();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getTotalLength() == startPosition) {
                return offsetY + (index - lines.get(i).getLineCount()) * lineHeight;
            } else {
                if (lines.get(i).getPageHeight() != 0) {
                    offsetY += lines.get(i).getPageHeight() + letterSpacing;
                }
            }
        }
        LogUtil.d("no find");
        return 0;
    }

    /**
     * A negative index reads item 0, but an index past the end returns -1, unlike getTextRange,
     * which clamps both ends. Items that report hasContent also give -1.
     */
    public long getPositionAt(int index, int offset, boolean next) {
        if (lines == null) {
            return -1;
        }

        if (index < 0) {
            index = 0;
        }
        if (index >= lines.size()) {
            return -1;
        }
        BookPage line = lines.get(index);
        long textPosition;
        if (line.hasContent()) {
            return -1;
        }
        textPosition = line.getLineOffset(offset, next);
        return textPosition;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public final float getDrawOffset() {
        return drawOffset;
    }

    /**
     * Rebuilds and prepares a renderer if release has dropped it; the draw methods do not, and
     * skip drawing instead.
     */
    public PageRenderer getHelper() {
        if (helper == null) {
            helper = new PageRenderer(this);
            helper.prepare();
        }
        return helper;
    }

    public PageListener getListener() {
        return listener;
    }

    public long getFirstPosition() {
        return firstPosition;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getTop() {
        return top;
    }

    public float getScrollT() {
        return scrollT;
    }

    public boolean hasLines() {
        return lines != null && lines.size() > 0;
    }

    public boolean isOutOfRange(float drawY) {
        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isHelperActive() {
        return helper != null && helper.isInitialized();
    }

    /**
     * Passes x as 0, so only the Y coordinate decides whether a BasePageItem is hit.
     */
    public boolean hasSpecialAt(float y) {
        for (BookPage line : lines) {
            if (line instanceof BasePageItem) {
                if (((BasePageItem) line).hitTest(0, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike getOffsetOfLine, this walk uses lineHeight as the gap between items. Example:
     * pageHeight 1000, textSize 40, drawY 1200 is pulled back to 980 before the search.
     */
    public boolean isAtLineEnd(float drawY, float lineHeight, float textSize) {
        //检测高度是否超过页面高度
        if (drawY > pageHeight) {
            drawY = pageHeight - textSize / 2;
        }
        //超过最后一行的高度
        if (drawY > (contentBottom - offsetY)) return false;
        BookPage line = null;
        int i = 0;

        float offsetY = this.getOffsetY();

        for (i = 0; i < lines.size(); i++) {
            if (lines.get(i).getPageHeight() == 0f)
                continue;

            line = lines.get(i);

            if (line.getPageHeight() + offsetY + lineHeight > drawY) {
                break;
            } else {
                if (lines.get(i).getPageHeight() != 0) {
                    offsetY += lines.get(i).getPageHeight() + lineHeight;
                }
            }
        }

        if (line == null) return false;
        // Only items whose getFirstLine is -1 can report a line end; any other item returns false.
        if (line.getFirstLine() != -1) return false;
        // True when the distance into the item plus one lineHeight passes the item's height,
        // meaning the point sits on its last row.
        return drawY - offsetY + lineHeight > line.getPageHeight();
    }

    @Override
    public void onVisibilityChanged(boolean isScrollSettled) {
        if (null != helper) {
            helper.refreshIfReady(isScrollSettled);
        }
    }

    public void disableDrawing() {
        disabled = true;
    }

    /**
     * Null items and BasePageItem items whose getFirstLine is 0 are dropped without being stored.
     * firstPosition is recomputed on every add but depends only on the first item.
     */
    public void addLine(BookPage line) {
        if (line == null) {
            return;
        }

        if (this.lines == null) {
            this.lines = new LinkedList<>();
        }

        if (line instanceof BasePageItem && line.getFirstLine() == 0) return;

        this.lines.add(line);
        line.setPageListener(this);

        if (line instanceof PageElement) {
            PageElement elem = (PageElement) line;
            // PageElement items reach the renderer only if it exists at this point; one added
            // after release is not registered with it.
            if (null != helper) {
                helper.addElement(elem);
            }
        }
        updateFirstPosition();
    }

    /**
     * The first TouchHandler that returns true ends the search, so later items never see the
     * touch.
     */
    public boolean hasClickableAt(float x, float y, int type) {
        for (BookPage line : lines) {
            if (line instanceof TouchHandler) {
                if (((TouchHandler) line).handleTouch(x, y, type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing until container has been assigned; each item attaches its own view to it.
     */
    @MainThread
    public void attachToContainer() {
        if (lines == null) return;
        if (container == null) return;

        for (BookPage line : lines) {
            if (null == line) continue;

            line.attachView(container);
        }
    }

    /**
     * Example: sPadding 24, top 0, bottom 1800 stores 24 and 1824, so reversed is false.
     * PageMetrics is a shared instance, so the reversed flag from the most recent setup call on
     * any page wins.
     */
    public void setup(int top, int bottom, int pageHeight) {
        if (this.lines == null) {
            this.lines = new LinkedList<>();
        }

        if (helper == null) {
            helper = new PageRenderer(this);
            helper.prepare();
        }

        this.offsetY = 0;
        top += sPadding;
        bottom += sPadding;
        // reversed compares the new edges, and the result is shared through PageMetrics.
        reversed = top > bottom;
        this.pageHeight = pageHeight;
        this.bottom = bottom;
        this.top = top;
        PageMetrics.getInstance().setReversed(reversed);
    }

    /**
     * Calls release on each item but keeps the items in the list.
     */
    public void refreshLines() {
        if (lines == null) {
            return;
        }

        int count = lines.size();

        for (int i = 0; i < count; i++) {
            lines.get(i).release();
        }
    }

    public void setDrawOffset(int offset) {
        this.drawOffset = offset;
    }

    /**
     * Leaves the page reusable: the list object survives but empty, after each item has detached
     * its view; enabled becomes false and chapter, parent and firstPosition are reset.
     */
    public void clearAll() {
        clearHelperCache();
        if (this.lines != null) {
            for (BookPage line : lines) {
                line.onDetachView();
            }
            this.lines.clear();
        }

        if (helper != null) {
            helper.reset();
        }

        offsetY = 0;
        dirty = false;
        enabled = false;
        chapter = null;
        firstPosition = 0;

        parent = null;
    }

    /**
     * Unlike clearAll, items are not told to detach their views before the list is dropped, and
     * the renderer is released and set to null; later draw calls then skip drawing until getHelper
     * builds a new one.
     */
    public void release() {
        clearHelper();
        if (this.lines != null) {
            this.lines.clear();
            this.lines = null;
        }

        if (helper != null) {
            helper.release();
            helper = null;
        }
        this.ready = false;
        offsetY = 0.0f;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /**
     * Drops the listener and recycles each item, but keeps the items in the list.
     */
    public void recycle() {
        setListener(null);

        if (lines != null) {
            for (BookPage line : lines) {
                if (line != null) {
                    line.recycle();
                }
            }
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void drawLines(Canvas canvas, Paint paint, ChapterComments.Comment bookProgress) {
        for (BookPage line : lines) {
            line.drawOverlay(this, canvas, paint, bookProgress);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * 绘图部分
     */
    public final void draw(Canvas canvas, float offsetX, float offsetY, Paint paint) {
        if (disabled) return;
        attachLines();

        if (helper != null) {
            helper.drawPage(canvas, offsetX, offsetY, paint, lines);
        }
    }

    public void updateLinesText(String title) {
        if (lines == null) {
            return;
        }

        int count = lines.size();

        for (int i = 0; i < count; i++) {
            lines.get(i).setTitle(title);
        }
    }

    /**
     * 绘图部分
     */
    public final void drawAt(Canvas canvas, float t, Paint paint) {
        // scrollT is recorded only when a renderer exists, so it keeps its old value after
        // release.
        if (disabled) return;
        attachLines();

        if (helper != null) {
            scrollT = t;
            helper.drawPageAt(canvas, t, paint);
        }
    }

    public void setScale(float scale2) {
        this.scale = scale2;
    }

    public final void drawBitmap(Bitmap bitmap, Canvas canvas, float drawY, float offsetY, Paint paint) {
        if (disabled) return;
        attachLines();

        if (helper != null) {
            helper.drawBitmapAt(bitmap, canvas, drawY, offsetY, paint, lines);
        }
    }

    public void setHelperVisible(boolean visible) {
        if (helper != null) {
            helper.setInitialized(visible);
        }
    }

    /**
     * Same as layoutLine with paint adjustment turned off.
     */
    public float measureLine(BookPage line, float startY, Paint textPaint) {
        return layoutLine(line, startY, textPaint, false);
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * @param line          内部调用时注意为引用对象
     * @param startY        为上一个item排版结束的点
     * @param textPaint
     * @param isAdjustPaint
     * @return 此段排版结束点
     */
    public float layoutLine(BookPage line, float startY, Paint textPaint, boolean isAdjustPaint) {

        // The item measures itself from startY and returns the Y where its layout ends; pageHeight
        // and reversed are passed on to it.
        float layoutHeight = line.measureLineEnd(this, textPaint, startY, isAdjustPaint, pageHeight, reversed);

        // Scrollable items give back the scroll margin; items whose getFirstLine is -1 or points
        // at their last row get paragraph spacing added after them.
        if (line.isScrollable()) {
            layoutHeight -= AppSettings.getInstance().getScrollMargin();
        } else if (line.getFirstLine() == -1 || line.getFirstLine() == line.getLastLine() - 1) {
            layoutHeight += AppSettings.getInstance().getParagraphSpacing();
        }

        // 超出页高时保留原内容底部
        if (layoutHeight > pageHeight && (line.isLastPage() || line instanceof BasePageItem)) {
            drawOffset = this.contentBottom - offsetY - (line instanceof BasePageItem ? 0 : textPaint.getTextSize());
        } else {
            contentBottom = layoutHeight;
            drawOffset = layoutHeight - offsetY - (line instanceof BasePageItem ? 0 : textPaint.getTextSize());
        }
        return layoutHeight;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void clearHelperCache() {
        if (helper != null) {
            helper.reset();
        }
    }

    public void setFirstPosition(long firstPosition) {
        this.firstPosition = firstPosition;
    }

    /**
     * Unlike release, the renderer is kept: clearAll resets it and its pending task is then
     * cancelled.
     */
    @Override
    public void onRelease() {
        this.clearAll();

        if (null != this.helper)
            this.helper.cancelTask();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Subtracts each item's span, getLastLine minus getLineCount, from index until the remainder
     * is zero or less. Example: index 5 with spans 3 and 4 gives 2, then -2, so it returns 1; if
     * the spans never use up the index, it returns the item count.
     */
    public int findLineIndex(int index) {
        if (lines == null) {
            return 0;
        }

        int i = 0;
        int size = lines.size();

        int time = index;

        for (i = 0; i < size; i++) {
            BookPage page = lines.get(i);

            if (i > 0 && isPlaceholder(page) && isPlaceholder(lines.get(i - 1))) {
                time += 0;
            } else if (isPlaceholder(page)) {
                time -= 1;
            } else {
                time -= page.getLastLine() - page.getLineCount();
            }

            if (time <= 0) {
                break;
            }
        }

        return i;
    }

    /**
     * Example: a first item with getLineCount 2 gives getLineStartOffset(2); with a count of 0 its
     * getTotalLength is used; an empty list gives 0.
     */
    public void updateFirstPosition() {
        BookPage firstPage = null;
        long position = 0;

        if (lines != null && lines.size() != 0) {
            firstPage = lines.getFirst();
        }

        if (firstPage != null) {
            int count = firstPage.getLineCount();

            if (count > 0) {
                position = firstPage.getLineStartOffset(count);
            } else {
                position = firstPage.getTotalLength();
            }
        }

        firstPosition = position;
    }

    /**
     * An index past the end returns the last item's start offset, so the list must not be empty,
     * because getLast throws NoSuchElementException on an empty LinkedList.
     */
    public long getLinePosition(int index) {
        if (lines == null) {
            return 0;
        }

        if (index >= lines.size()) {
            return lines.getLast().getStartOffset();
        }

        BookPage book = lines.get(index);

        return book.getStartOffset();
    }

    /**
     * Highlights are cleared first, so stale rectangles vanish even when the chapter has no
     * comments; if no rectangle matches, the renderer receives null.
     */
    public void updateHighlights() {
        PageRenderer draw = getHelper();

        //清空
        draw.setHighlights(null);

        BookChapterInfo chapterInfo = getChapter();
        List<ChapterComments.Comment> notes = chapterInfo == null ? null : chapterInfo.comments;

        if (notes == null) {
            return;
        }

        ArrayList<PageRenderer.ColoredRect> rects = null;

        for (ChapterComments.Comment note : notes) {
            for (BookPage page : lines) {
                if (!(page instanceof ChapterTextPage)) {
                    continue;
                }

                ChapterTextPage textPage = (ChapterTextPage) page;
                List<Rect> areaList = textPage.getHighlightRects(this, note);

                if (areaList != null && areaList.size() > 0) {
                    // Keeps the palette entry's RGB and forces the alpha to 0x96. Example:
                    // 0xFFFF0000 becomes 0x96FF0000.
                    int color = ReadingState.getHighlightColors()[note.getColorIndex()] & 0x00FFFFFF | 0x96000000;
                    for (Rect it : areaList) {
                        if (null == rects) {
                            rects = new ArrayList<>();
                        }

                        rects.add(new PageRenderer.ColoredRect(it, color));
                    }
                }
            }
        }

        draw.setHighlights(rects);
    }

    /**
     * Any Throwable from fillParaInfo is logged and the result is reset to zeros, so callers
     * always get a ParaInfo.
     */
    public ParaInfo locatePoint(float startY, float textSize, float lineSpace) {

        ParaInfo info = new ParaInfo();

        try {
            fillParaInfo(startY, textSize, lineSpace, info);
        } catch (Throwable e) {
            LogUtil.d(e);
            info.lineIndex = 0;
            info.drawY = 0;
            info.paraIndex = 0;
        }

        return info;
    }

    /**
     * Clears the renderer's text and tells each item that the layout changed.
     */
    public void stopAnimations() {
        if (null != helper) {
            helper.clearText();
        }
        if (null != lines) {
            for (BookPage line : lines) {
                line.onLayoutChanged();
            }
        }
    }

    /**
     * startY is clamped as in isAtLineEnd. Only non-zero-height ChapterTextPage items that are not
     * TextParagraph are candidates; the first whose height plus layout base reaches startY wins,
     * otherwise the last candidate is used.
     */
    public void fillParaInfo(float startY, float textSize, float lineSpace, ParaInfo info) {
        if (startY > pageHeight) {
            startY = pageHeight - textSize / 2;
        }

        float layoutBase;
        BookPage result = null;
        BookPage temp = null;

        for (int i = 0; i < lines.size(); i++) {
            BookPage line = lines.get(i);
            if (line.getPageHeight() == 0f)
                continue;

            if (line instanceof TextParagraph)
                continue;

            if (!(line instanceof ChapterTextPage)) continue;

            layoutBase = ((ChapterTextPage) line).getLayoutBase();

            if (startY <= line.getPageHeight() + layoutBase) {
                result = line;
                break;
            }
            temp = line;
        }

        if (result == null) {
            result = temp;
        }

        if (result == null) {
            info.lineIndex = 0;
            info.drawY = 0;
            info.paraIndex = 0;
        } else {
            layoutBase = ((ChapterTextPage) result).getLayoutBase();
            // The chosen item fills lineIndex and drawY; paraIndex is its position in this page's
            // list.
            result.onPageScrolled(info, startY);
            info.paraIndex = lines.indexOf(result);
        }
    }

    /**
     * Only ViewBasedPage items whose view is a ViewContainer have their children refreshed.
     */
    public void refreshClickViews() {
        if (lines == null) return;

        for (BookPage page : lines) {
            if (page instanceof ViewBasedPage) {
                View view = ((ViewBasedPage) page).getView();

                if (view instanceof ViewBasedPage.ViewContainer) {
                    ((ViewBasedPage.ViewContainer) view).refreshChildren();
                }
            }
        }
    }

    /***
     * 通过当前行的偏移量界面找到所属段的相对段头偏移量
     *
     * @param lineIndex 行号
     */
    public int findParaHead(int lineIndex) {
        if (lines == null) {
            return 0;
        }

        BookPage page = null;
        int head = 0;
        int index = 0, count = 0;
        int time = lineIndex;//当前行数
        // Subtracts each item's span from lineIndex; once the index runs past the end it stays on
        // the last item. It breaks when that item's span is zero, since subtracting zero would
        // loop forever, leaving head at 0.
        while (true) {
            if (lines.size() == 0) {
                return 0;
            }

            if (index >= lines.size()) {
                index = lines.size() - 1;
                if (page != null && lines.get(index).getLastLine() - page.getLineCount() == 0) {
                    LogUtil.d("findParaLineHead error line: " + lineIndex);
                    break;
                }
            }

            page = lines.get(index);
            count = page.getLastLine() - page.getLineCount();
            time -= count;
            if (time <= 0) {
                head = time;
                break;
            }
            index += 1;
        }

        // head is zero or negative, counting back from the item's last row. Example: lineIndex 5
        // with spans 3 and 4 stops on the second item with head -2, so its getLineIndexFor
        // receives lastLine - 3.
        return page.getLineIndexFor(head + page.getLastLine() - 1);
    }

    /**
     * Returns getTotalLength, not getStartOffset as getLinePosition does; an index past the end
     * uses the last item, so the list must not be empty.
     */
    public long getLineStartPosition(int index) {
        if (lines == null) {
            return 0;
        }

        if (index >= lines.size()) {
            return lines.getLast().getTotalLength();
        }

        BookPage page = lines.get(index);

        return page.getTotalLength();
    }

    public BookChapterInfo getChapter() {
        return chapter;
    }

    public Bitmap getCacheBitmap() {
        return null;
    }

    /**
     * Returns the live list, recreating it empty after release; items added directly skip
     * addLine's listener, renderer and firstPosition updates.
     */
    public LinkedList<BookPage> getLines() {
        if (lines == null) {
            lines = new LinkedList<>();
        }
        return lines;
    }

    public long getLastPosition() {
        if (lines == null || lines.isEmpty() || lines.getLast() == null) {
            return -1;
        }

        long position;

        BookPage line = lines.getLast();
        int index = line.getFirstLine();
        // An item whose getFirstLine is -1 reports its start offset; otherwise the offset of that
        // line is used. Returns -1 when there are no items or the last one is null.
        position = index == -1 ? line.getStartOffset() : line.getLineStartOffset(index);
        return position;
    }

    public static boolean isPlaceholder(BookPage line) {
        return false;
    }

    @Override
    public void requestLayout() {

    }

    public void setDebugMode(boolean b) {

    }

    /**
     * Inner, non-static class, so each instance holds a reference to its PageLayout; fillParaInfo
     * and the chosen item's onPageScrolled fill it.
     */
    public class ParaInfo {
        public int paraIndex = 0;
        public int lineIndex = 0;
        public float drawY = 0;

        @Override
        public String toString() {
            return "ParaInfo{" +
                    "paraIndex=" + paraIndex +
                    ", lineIndex=" + lineIndex +
                    ", drawY=" + drawY +
                    '}';
        }
    }
}
