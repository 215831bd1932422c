package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.LineLayout;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.ReaderMargins;
import com.tormelin.changdulib.readfile.ParagraphInfo;

/**
 * A page element that is not running text (a picture, a panel, a short paragraph): one block
 * laid out at a top position. The text methods of BookPage answer as for a single line, and
 * taps inside the block press it and call onHit.
 */
public abstract class BasePageItem extends BookPage implements PageElement, TouchHandler {
    /**
     * Shared by reference with any copy made through the copy constructor.
     */
    protected final StringBuffer buffer;
    private ParagraphInfo paragraphInfo;
    private String title;
    private long startOffset;
    private long endOffset;
    private boolean pressed;
    /**
     * Starts true, so a first scroll report that finds the block out of range fires onExitScreen,
     * while one that finds it in range fires nothing.
     */
    private boolean shown = true;
    /**
     * Set by measureLineEnd and read by getFirstLine.
     */
    private boolean placed;

    protected BasePageItem(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Copies the text, offsets and placed flag. A copy starts with pressed false and shown true,
     * whatever the source's state.
     */
    protected BasePageItem(BasePageItem other) {
        super(other);
        this.buffer = other.buffer;
        this.paragraphInfo = other.paragraphInfo;
        this.title = other.title;
        this.startOffset = other.startOffset;
        this.endOffset = other.endOffset;
        this.placed = other.placed;
    }

    @Override
    public abstract float layout(float left, float top, int measuredHeight);

    @Override
    public abstract void draw(Canvas canvas, Paint paint);

    @Override
    public void clearCache() {
    }

    /** The block's height on the page. */
    public float getHeight() {
        // Falls back to getGapBelow, which is 0 here. A subclass overriding neither has zero
        // height, so only a y equal to its top is in range.
        return getGapBelow();
    }

    /** Space the block takes from its top, gap below included. */
    public float getGapBelow() {
        return 0;
    }

    @Override
    public float getPageHeight() {
        return getHeight();
    }

    /** True if y (page coordinates) falls on the block. */
    public boolean isInRange(int screenTop, float y) {
        // Both ends are inclusive. With top 100 and height 50, y = 100 and y = 150 are on the
        // block, and y = 150.5 is not.
        return y >= getTop() && y <= getTop() + getHeight();
    }

    public boolean isInside(int measuredHeight, float y) {
        return isInRange(measuredHeight, y);
    }

    public boolean hitTest(float x, float y) {
        return containsPoint(x, y);
    }

    /**
     * By default a hit depends on y alone, so any x passes. Subclasses override this to test a
     * narrower area.
     */
    protected boolean containsPoint(float x, float y) {
        return isInRange(0, y);
    }

    protected void onPressStart() {
    }

    protected void onPressEnd() {
    }

    protected void onHit(int x, int y) {
    }

    protected void performClickAt(int x, int y) {
    }

    protected void onEnterScreen() {
    }

    protected void onExitScreen() {
    }

    /** A tap: presses the block, reports the hit and releases it. */
    @Override
    public boolean handleTouch(float fx, float fy, int measuredHeight) {
        // Returning false lets the caller hand the tap on to other elements.
        if (!isInside(measuredHeight, fy) || !hitTest(fx, fy)) {
            return false;
        }
        // pressed stays true through onPressStart, onHit and performClickAt, so those hooks see
        // isPressed() as true. It is cleared before onPressEnd, and the whole press runs within
        // this one call.
        pressed = true;
        onPressStart();
        onHit((int) fx, (int) fy);
        performClickAt((int) fx, (int) fy);
        pressed = false;
        onPressEnd();
        return true;
    }

    @Override
    public void onPageScrolled(PageLayout.ParaInfo info, float y) {
        // The hooks fire only when visibility changes, not on every scroll report.
        boolean visible = isInRange(0, y);
        if (visible != shown) {
            shown = visible;
            if (visible) {
                onEnterScreen();
            } else {
                onExitScreen();
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isPressed() {
        return pressed;
    }

    protected boolean isDrawEnabled() {
        return shown;
    }

    protected boolean canDraw() {
        return shown;
    }

    public boolean isSelectable() {
        return false;
    }

    protected int getPaddingLeft() {
        return ReaderMargins.leftMargin;
    }

    protected int getPaddingRight() {
        return ReaderMargins.rightMargin;
    }

    /** The page width the block is laid out in. */
    protected int getWidth() {
        // The full display width in pixels from the application's resources, not the width of any
        // view. getLineWidth reports the same value.
        return ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    protected void recycleLayout(LineLayout layout) {
        releaseEntries(layout);
    }

    @Override
    public void setParagraphInfo(ParagraphInfo info) {
        paragraphInfo = info;
    }

    @Override
    public ParagraphInfo getParagraphInfo() {
        return paragraphInfo;
    }

    @Override
    public StringBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getStartOffset() {
        return startOffset;
    }

    @Override
    public void setStartOffset(long value) {
        startOffset = value;
    }

    @Override
    public void setEndOffset(long value) {
        endOffset = value;
    }

    @Override
    public long getTotalLength() {
        // Zero until both offsets are set. For example, with start 120 and end 180 the length is
        // 60.
        return endOffset - startOffset;
    }

    @Override
    public long getLineEndOffset(int lineIndex) {
        return endOffset;
    }

    @Override
    public long getLineOffset(int lineNum, boolean wordSelected) {
        return startOffset;
    }

    @Override
    public int getLineStartIndex(int lineIndex) {
        return 0;
    }

    @Override
    public int getLineEndIndex(int lineIndex) {
        return buffer.length();
    }

    @Override
    public int getLineCount() {
        return 1;
    }

    /** -1 once laid out (placed whole, as a text page drawn to its end); 0 while not placed. */
    @Override
    public int getFirstLine() {
        return placed ? -1 : 0;
    }

    @Override
    public int getLastLine() {
        return 0;
    }

    @Override
    public int getCharCount() {
        return buffer.length();
    }

    @Override
    public float getLineWidth(int lineIndex) {
        return getWidth();
    }

    @Override
    public void setCurrentLine(int line) {
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    protected boolean isAtStart() {
        return true;
    }

    @Override
    protected boolean isAtEnd() {
        return true;
    }

    @Override
    public String getTextAt(float x, float y) {
        return null;
    }

    @Override
    public int getLineIndexFor(int offset) {
        return 0;
    }

    @Override
    public boolean isLastPage() {
        return true;
    }

    @Override
    public void onLayoutChanged() {
        requestRedraw();
    }

    @Override
    public int getCharIndex(int offset) {
        return 0;
    }

    /** Blocks are drawn whole by draw; a line draw only reports the block's bottom. */
    @Override
    public float drawLine(PageLayout layout, Paint paint, float left, int lineIndex, boolean lastLine) {
        return getTop() + getHeight();
    }

    @Override
    public float measureLine(int lineIndex, float limit) {
        return getHeight();
    }

    @Override
    public float getLineX(int lineIndex) {
        return getPaddingLeft();
    }

    /** The page places the block where it has got to (left is the top there) and gets its bottom back. */
    @Override
    public float measureLineEnd(PageLayout layout, Paint paint, float left, boolean fromRight, int pageHeight, boolean calcWord) {
        // placed is set only after layout returns. From then on getFirstLine reports -1.
        float bottom = layout(0, left, pageHeight);
        placed = true;
        return bottom;
    }

    @Override
    public void setNeedsRedraw(boolean needsRedraw) {
        // A false argument does nothing here, so a pending redraw is never cancelled.
        if (needsRedraw) {
            requestRedraw();
        }
    }

    @Override
    public int[] getLineBreaks(int offset) {
        // Always a single span from 0 to the buffer length, whatever offset is asked.
        return new int[]{0, buffer.length()};
    }

    @Override
    public boolean isSelectable(int index) {
        return false;
    }

    @Override
    public String getLineText(int lineIndex) {
        return buffer.toString();
    }

    @Override
    public int getParagraphIndex(int charIndex) {
        return 0;
    }

    @Override
    public int findLineAt(int measuredHeight, float y) {
        return 0;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isLineVisible(int lineNum) {
        // Every line's visibility follows the block's shown flag.
        return shown;
    }
}
