/*
 * Collects one page's drawable content through its add and set methods: positioned characters,
 * text runs, line segments, highlight and selection rectangles, images, pictures and page
 * elements. It renders that content through PageBitmapTask into a display-sized cached bitmap,
 * then draws the bitmap onto view canvases with an offset and a clip. prepare creates the lists
 * and clears busy, and the add methods fill them. Unless busy, startDrawing cancels any running
 * task and starts one that calls drawBackground, drawLayers and drawPageContent. reset empties the
 * content for reuse. release also frees the bitmap. highlights and pictures share the renderer's
 * lock; textRuns uses its own.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import androidx.core.math.MathUtils;

import com.tormelin.bookread.text.BackgroundRenderer;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.bookread.text.readfile.ViewBasedPage;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.common.data.Cancellable;
import com.tormelin.common.data.PoolManager;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.ReadLanguageConverter;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PageRenderer {
    /**
     * A rectangle plus a colour; drawRects fills each one through drawSlantedRect in its own
     * colour.
     */
    public static class ColoredRect {
        public ColoredRect(Rect rect, int color) {
            setRect(rect);
            setColor(color);
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public int color;
        public Rect rect;
    }

    /**
     * Bitmap stretched into bounds by drawImages; recycle() frees a bitmap not yet recycled and
     * drops the reference.
     */
    public class PageImage {
        protected Bitmap bitmap;
        protected Rect bounds;
        protected String textFirst;
        protected String textSecond;
        protected String textThird;
        protected float x;
        protected float y;

        public PageImage(String textFirst, String textSecond, String textThird) {
            this.textFirst = textFirst;
            this.textSecond = textSecond;
            this.textThird = textThird;
            this.bounds = new Rect();
        }

        public void recycle() {
            if (!BitmapUtil.isRecycled(this.bitmap)) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Takes a width and height, not right and bottom: setBounds(10, 20, 100, 50) gives the
         * rect 10,20 to 110,70.
         */
        public void setBounds(int left, int top, int width, int height) {
            this.bounds.set(left, top, left + width, height + top);
        }
    }

    /**
     * Bitmap drawn unscaled at x, y by drawPictures; reset() calls recycle() on each, which frees
     * the bitmap only when recycleOnRelease is true.
     */
    public class PositionedBitmap {
        protected Bitmap bitmap;
        protected boolean recycleOnRelease;
        protected float x;
        protected float y;

        public PositionedBitmap(Bitmap bitmap, float x, float y, boolean recycleOnRelease) {
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
            this.recycleOnRelease = recycleOnRelease;
        }

        protected void recycle() {
            if (this.recycleOnRelease && !BitmapUtil.isRecycled(this.bitmap)) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public boolean isRecycleOnRelease() {
            return this.recycleOnRelease;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setRecycleOnRelease(boolean recycleOnRelease) {
            this.recycleOnRelease = recycleOnRelease;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Characters drawn with drawPosText; positions holds one x, y pair per character, so character
     * i sits at positions[2i] and positions[2i+1].
     */
    public static class TextBuffer {
        public char[] chars;
        public int length;
        public float[] positions;

        /**
         * First use allocates 2048 chars and 4096 floats, so positions holds exactly twice the
         * char capacity.
         */
        public void append(char c, float x, float y) {
            if (this.chars == null) {
                this.chars = new char[TEXT_CAPACITY];
                this.positions = new float[4096];
                this.length = 0;
            }
            // When full, chars grow to twice the length and positions to four times it, keeping
            // the 2:1 ratio; at length 2048 they become 4096 and 8192.
            if (this.length >= this.chars.length) {
                this.chars = Arrays.copyOf(this.chars, this.length * 2);
                this.positions = Arrays.copyOf(this.positions, this.length * 4);
            }
            this.chars[this.length] = c;
            int i = this.length * 2;
            this.positions[i] = x;
            this.positions[i + 1] = y;
            this.length++;
        }

        /**
         * Only the count is reset; both arrays are kept for the next page.
         */
        public void clear() {
            this.length = 0;
        }
    }

    public static class TextRun {
        /**
         * 0 means draw with the paint's current colour; any other value is set on the paint for
         * this run only and then restored.
         */
        public int color = 0;
        public int end;
        public int start;
        public CharSequence text;
        public float x;
        public float y;
    }

    private static final int RUN_CAPACITY = 204;
    private static final int TEXT_CAPACITY = 2048;
    private PageBitmapTask currentTask;
    private Paint defaultPaint = new Paint();
    Rect marginRect = new Rect();
    /**
     * Display-sized target of every PageBitmapTask and the source for drawCachedPage and
     * drawBitmapAt. It is null after release(), which makes startDrawing do nothing.
     */
    private Bitmap pageBitmap = null;
    Rect contentRect = new Rect();
    private List<TextRun> textRuns;
    public List<PageElement> pageElements;
    /**
     * ViewBasedPage elements, drawn on the main thread by PageBitmapTask.onPostExecute instead of
     * in drawLayers.
     */
    public List<PageElement> specialElements;
    public TextBuffer textBuffer;
    private ArrayList<ColoredRect> highlights;
    private ArrayList<ColoredRect> selections;
    /**
     * Segments of four floats each (startX, startY, stopX, stopY); only the first lineCount
     * segments are drawn.
     */
    private float[] linePoints;
    private ArrayList<PageImage> images;
    private ArrayList<PositionedBitmap> pictures;
    private boolean initialized;
    /**
     * Volatile because PageBitmapTask sets it on the main thread after a completed draw while
     * startDrawing reads it; while it is true, non-forced draws are skipped.
     */
    private volatile boolean busy;
    private PageLayout page;
    private int lineCount = 0;

    private Rect clip = new Rect();
    private Rect bounds = new Rect();

    public PageRenderer(PageLayout page) {
        this.page = page;
        int[] displaySize = AppUtil.getDisplaySize();
        this.pageBitmap = Bitmap.createBitmap(displaySize[0], displaySize[1], BackgroundRenderer.BITMAP_CONFIG);
        this.textBuffer = new TextBuffer();
    }

    /**
     * The cache is cleared only for regular elements; special elements are just dropped. Both
     * lists become null, so the next page starts empty.
     */
    private void releaseElements() {
        try {
            if (this.pageElements != null) {
                for (PageElement pageElement : this.pageElements) {
                    pageElement.clearCache();
                }
            }
            this.pageElements = null;
            this.specialElements = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * contentRect starts at x 0, while marginRect is the same size moved right by margin.left.
     * With getTop() 1080, height 1920 and margins 40,60,40,80, contentRect is 0,60,1040,1840 and
     * marginRect is 40,60,1080,1840.
     */
    private void drawMargin(Canvas canvas) {
        Rect margin = DrawDecorationHelper.getContentMargin();
        this.contentRect.left = 0;
        this.contentRect.top = margin.top;
        this.contentRect.right = page.getTop() - margin.right;
        this.contentRect.bottom = page.getAvailableHeight() - margin.bottom;

        this.marginRect.left = margin.left;
        this.marginRect.top = margin.top;
        this.marginRect.right = this.marginRect.left + this.contentRect.width();
        this.marginRect.bottom = this.marginRect.top + this.contentRect.height();
        BackgroundRenderer.getInstance().drawBackgroundRegion(canvas, this.marginRect, this.contentRect);
    }

    private void drawCachedPage(Canvas canvas) {
        Rect contentDecoration = DrawDecorationHelper.getContentMargin();
        // Display mode 0 uses the compact margin instead.
        if (AppSettings.getInstance().getDisplayMode() == 0) {
            contentDecoration = DrawDecorationHelper.getCompactMargin();
        }
        this.clip.left = 0;
        this.clip.top = contentDecoration.top;
        // The clip width subtracts both horizontal margins; with getTop() 1080 and margins of 40
        // each, it ends at x 1000. Callers save and restore around this call, so the clip does not
        // stay on their canvas.
        this.clip.right = page.getTop() - (contentDecoration.left + contentDecoration.right);
        this.clip.bottom = page.getAvailableHeight() - contentDecoration.bottom;
        canvas.clipRect(this.clip);
        canvas.drawBitmap(this.pageBitmap, 0.0f, 0.0f, null);
    }

    /**
     * The paint's colour is restored afterwards, so later layers keep the text colour.
     */
    private void drawRects(Canvas canvas, Paint paint, List<ColoredRect> list) {
        int lastcolor = paint.getColor();
        for (ColoredRect coloredRect : list) {
            paint.setColor(coloredRect.color);
            drawSlantedRect(canvas, coloredRect.rect, paint);
        }

        paint.setColor(lastcolor);
    }

    private void drawImages(Canvas canvas, Paint paint) {
        for (PageImage pageImage : this.images) {
            if (!BitmapUtil.isRecycled(pageImage.bitmap)) {
                canvas.drawBitmap(pageImage.bitmap, null, pageImage.bounds, paint);
            }
        }
    }

    private final void drawLines(Canvas canvas, Paint paint) {
        canvas.drawLines(this.linePoints, 0, this.lineCount * 4, paint);
    }

    private void drawPictures(Canvas canvas, Paint paint) {
        for (PositionedBitmap positionedBitmap : this.pictures) {
            if (!BitmapUtil.isRecycled(positionedBitmap.bitmap)) {
                canvas.drawBitmap(positionedBitmap.bitmap, positionedBitmap.x, positionedBitmap.y, paint);
            }
        }
    }

    /**
     * With an italic style set, the rect is sheared by -0.3 to follow slanted text. The origin
     * moves right by 0.3 times the text size, and the skew shifts each row left by 0.3 times its
     * depth. With text size 40 and height 40, the top edge starts 12 px right of rect.left and the
     * bottom edge at rect.left.
     */
    public static void drawSlantedRect(Canvas canvas, Rect rect, Paint paint) {
        if (AppSettings.getInstance().getItalicStyle() == null) {
            canvas.drawRect(rect, paint);
            return;
        }
        float height = (float) rect.height();
        canvas.save();
        float originX = (float) rect.left - paint.getTextSize() * -0.3f;
        canvas.translate(originX, (float) rect.top);
        canvas.skew(-0.3f, 0.0f);
        canvas.drawRect(0.0f, 0.0f, (float) rect.width(), height, paint);
        canvas.translate(-originX, (float) (-rect.top));
        canvas.restore();
    }

    public ArrayList<PageImage> getImages() {
        return this.images;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public float[] getLinePoints() {
        return this.linePoints;
    }

    public ArrayList<PositionedBitmap> getPictures() {
        return this.pictures;
    }

    public TextBuffer getTextBuffer() {
        return this.textBuffer;
    }

    /**
     * Must run before addHighlight, addImage and addPicture, which drop input while their list is
     * null. Clearing busy lets the next redraw start a task.
     */
    public void prepare() {
        this.initialized = false;
        if (this.highlights == null) {
            this.highlights = new ArrayList<>();
        }
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        if (this.pictures == null) {
            this.pictures = new ArrayList<>();
        }
        setBusy(false);
    }

    public void refresh() {
        refreshIfReady(true);
    }

    /**
     * Without force, it draws again only when a task exists and has finished; after cancelTask the
     * field is null, so nothing happens.
     */
    public void refreshIfReady(boolean force) {
        if (force) {
            startDrawing(true);
            return;
        }
        if (this.currentTask == null) {
            return;
        }
        if (this.currentTask.getStatus() == AsyncTask.Status.FINISHED) {
            startDrawing(true);
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void redraw() {
        startDrawing(false);
    }

    /**
     * A forced call clears busy first. Any running task is cancelled before a new one starts on
     * ThreadPools.EXECUTOR, drawing into pageBitmap with the shared default Paint.
     */
    public void startDrawing(boolean force) {
        if (force) {
            busy = false;
        }
        if (!busy) {
            cancelTask();

            if (pageBitmap == null) return;
            try {
                this.currentTask = new PageBitmapTask(this, pageBitmap, defaultPaint, page);
                this.currentTask.executeOnExecutor(ThreadPools.EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setBusy(boolean z) {
        this.busy = z;
    }

    public void setImages(ArrayList<PageImage> arrayList) {
        this.images = arrayList;
    }

    protected void setInitialized(boolean initiazlied) {
        this.initialized = initiazlied;
    }

    public void setLineCount(int i) {
        this.lineCount = i;
    }

    public void setLinePoints(float[] fArr) {
        this.linePoints = fArr;
    }

    public void setPictures(ArrayList<PositionedBitmap> arrayList) {
        this.pictures = arrayList;
    }

    public void setSelections(ArrayList<ColoredRect> arrayList) {
        this.selections = arrayList;
    }

    /**
     * Runs ReadLanguageConverter.convertChars in place over the filled part of the buffer; length
     * is unchanged, so no characters are removed.
     */
    public void clearText() {
        if (this.textBuffer != null) {
            ReadLanguageConverter.convertChars(this.textBuffer.chars, 0, this.textBuffer.length);
        }
    }

    /**
     * Coordinates are cast to int, dropping fractions: 10.9 becomes 10.
     */
    public void addHighlightRect(float left, float top, float right, float bottom, int color) {
        ColoredRect coloredRect = new ColoredRect(new Rect((int) left, (int) top, (int) right, (int) bottom), color);
        if (this.highlights != null) {
            this.highlights.add(coloredRect);
        }
    }

    public void addHighlight(ColoredRect rect) {
        if (this.highlights != null) {
            this.highlights.add(rect);
        }
    }

    public void addImage(PageImage pageImage) {
        if (this.images != null && pageImage != null) {
            this.images.add(pageImage);
        }
    }

    /**
     * ViewBasedPage elements go to specialElements and all others to pageElements; an element
     * already in its list, by equals, is not added again.
     */
    public void addElement(PageElement element) {
        if (element instanceof ViewBasedPage) {
            if (this.specialElements == null) {
                this.specialElements = new ArrayList<>();
            }
            if (!this.specialElements.contains(element)) {
                this.specialElements.add(element);
            }
        } else {
            if (this.pageElements == null) {
                this.pageElements = new ArrayList<>();
            }
            if (!this.pageElements.contains(element)) {
                this.pageElements.add(element);
            }
        }
    }

    /**
     * Starts with room for 20 segments and asks AppUtil.ensureCapacity for (lineCount + 1) * 4
     * floats; the third line, with lineCount 2, fills indexes 8 to 11.
     */
    public void addLine(float startX, float startY, float stopX, float stopY) {
        if (this.linePoints == null) {
            this.linePoints = new float[80];
        }
        this.linePoints = AppUtil.ensureCapacity(this.linePoints, (this.lineCount + 1) * 4);
        this.linePoints[this.lineCount * 4] = startX;
        this.linePoints[(this.lineCount * 4) + 1] = startY;
        this.linePoints[(this.lineCount * 4) + 2] = stopX;
        this.linePoints[(this.lineCount * 4) + 3] = stopY;
        this.lineCount++;
    }

    public void addPicture(PositionedBitmap positionedBitmap) {
        if (this.pictures != null && positionedBitmap != null) {
            this.pictures.add(positionedBitmap);
        }
    }

    public void addTextRun(
            TextRun run) {
        if (this.textRuns == null) {
            this.textRuns = new ArrayList<>(RUN_CAPACITY);
        }
        // Locked because reset and drawLayers use the same list from other threads.
        synchronized (this.textRuns) {
            this.textRuns.add(run);
        }
    }

    /**
     * cancel(true) lets a task waiting in its pool loop be interrupted out of its sleep.
     */
    public void cancelTask() {
        if (this.currentTask != null) {
            try {
                this.currentTask.cancel(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.currentTask = null;
        }
    }

    /**
     * Clears all page content so the renderer can take a new page, and clears busy. It does not
     * cancel a running task, and it keeps the allocated arrays and pageBitmap.
     */
    public void reset() {
        this.initialized = false;
        if (this.textBuffer != null) {
            this.textBuffer.clear();
        }
        releaseElements();
        if (this.textRuns != null) {
            // The runs are copied and the list cleared under its lock, so the list is not cleared
            // while drawLayers iterates it; the copy then goes back to the TextRun pool.
            final List<TextRun> copy;
            synchronized (this.textRuns) {
                copy = new ArrayList<>(this.textRuns);
                this.textRuns.clear();
            }
            // return the runs to the pool off the calling thread
            ThreadPools.EXECUTOR
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            PoolManager.getPool(TextRun.class).releaseAll(copy);
                        }
                    });
        }
        clearHighlights();
        if (this.images != null) {
            this.images.clear();
        }
        // Same lock as drawLayers takes for pictures, so bitmaps are not recycled while that block
        // draws them.
        synchronized (this) {
            if (this.pictures != null) {
                for (PositionedBitmap pictureBitmapEntry : this.pictures) {
                    pictureBitmapEntry.recycle();
                }
                this.pictures.clear();
            }
        }
        // Only the count is reset; linePoints keeps its array for reuse.
        this.lineCount = 0;
        setBusy(false);
    }

    public void clearHighlights() {
        synchronized (this) {
            if (this.highlights != null) {
                this.highlights.clear();
            }
        }
    }

    /** Replaces the highlighted areas; null removes them. */
    public void setHighlights(ArrayList<ColoredRect> rects) {
        // A null list also makes addHighlight and addHighlightRect drop input until prepare
        // creates a new one.
        this.highlights = rects;
    }

    /**
     * Called on the pooled bitmap in the background and again on the cached bitmap in
     * onPostExecute. Every pixel is cleared, and only display mode 1 then paints the margin
     * background.
     */
    void drawBackground(Canvas canvas) {
        try {
            AppSettings mSettings = AppSettings.getInstance();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清除画布

            if (mSettings.getDisplayMode() == 1) {
                drawMargin(canvas);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, pageBitmap is null, so later startDrawing calls do nothing.
     */
    public void release() {
        reset();
        BitmapUtil.recycle(this.pageBitmap);
        this.pageBitmap = null;

        cancelTask();
    }

    /**
     * Shifts by dx and dy before drawing the cached page; save and restore keep the shift and the
     * clip local.
     */
    public void drawPage(Canvas canvas, float dx, float dy, Paint paint, LinkedList<BookPage> linkedList) {
        canvas.save();
        canvas.translate(dx, dy);
        try {
            drawCachedPage(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    /**
     * Draws the header and reading progress. A dirty page shows the book title with progress
     * counted from 0; otherwise it shows the chapter header and uses the first position. An
     * enabled page forces the position to fileSize, so progress is 1. With first position 2500 and
     * fileSize 10000, progress is 0.25; values past the end clamp to 1.
     */
    void drawPageContent(PageLayout pageLayout, Canvas canvas) {
        long startPosition;
        float progress;
        BookChapterInfo chapter = pageLayout.getChapter();
        if (chapter == null) {
            return;
        }

        if (pageLayout.dirty) {
            startPosition = 0;
            PageDrawer.getInstance().drawTitle(chapter.bookName, canvas);
        } else {
            startPosition = pageLayout.getFirstPosition();
            PageDrawer.getInstance().drawChapter(canvas, chapter, false);
        }
        if (pageLayout.enabled) {
            startPosition = chapter.fileSize;
        }
        progress = MathUtils.clamp(((float) startPosition) / ((float) chapter.fileSize), 0.0f, 1.0f);
        PageDrawer.getInstance().drawProgress(canvas, progress, false, chapter, pageLayout.getTop(), pageLayout.getPageHeight());
    }

    /**
     * Same as drawPage, with only a vertical offset.
     */
    public void drawPageAt(Canvas canvas, float dy, Paint paint) {
        canvas.save();
        canvas.translate(0.0f, dy);
        try {
            drawCachedPage(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    /**
     * Layers are painted in this order, each over the previous: highlights, selections, lines,
     * images, pictures, positioned text, text runs, then regular elements. The task is checked
     * between layers and for each run and element, so a cancelled draw stops early; a null task
     * draws everything.
     */
    public void drawLayers(Canvas canvas, Paint paint, Cancellable task) {
        synchronized (this) {
            if (this.highlights != null && this.highlights.size() != 0) {
                drawRects(canvas, paint, this.highlights);
            }
        }
        if (this.selections != null && this.selections.size() != 0) {
            drawRects(canvas, paint, this.selections);
        }

        if (task != null && task.isCancelled()) {
            return;
        }

        if (task != null && task.isCancelled()) {
            return;
        }

        if (this.lineCount > 0) {
            drawLines(canvas, paint);
        }

        if (task != null && task.isCancelled()) {
            return;
        }

        if (this.images != null && this.images.size() > 0) {
            drawImages(canvas, paint);
        }

        if (task != null && task.isCancelled()) {
            return;
        }

        synchronized (this) {
            if (this.pictures != null && this.pictures.size() > 0) {
                drawPictures(canvas, paint);
            }
        }

        if (task != null && task.isCancelled()) {
            return;
        }

        try {
            if (task != null && task.isCancelled()) {
                return;
            }

            if (this.textBuffer != null && this.textBuffer.length > 0) {
                canvas.drawPosText(this.textBuffer.chars, 0, this.textBuffer.length, this.textBuffer.positions, paint);
            }

            if (this.textRuns != null) {
                synchronized (this.textRuns) {
                    for (TextRun textRun : this.textRuns) {
                        if (task != null && task.isCancelled()) {
                            return;
                        }

                        if (textRun.color != 0) {
                            int color = paint.getColor();
                            paint.setColor(textRun.color);
                            canvas.drawText(textRun.text, textRun.start, textRun.end, textRun.x, textRun.y, paint);
                            paint.setColor(color);
                            continue;
                        }
                        canvas.drawText(textRun.text, textRun.start, textRun.end, textRun.x, textRun.y, paint);
                    }
                }
            }

            if (pageElements != null) {
                for (PageElement element : pageElements) {
                    if (task != null && task.isCancelled()) {
                        return;
                    }
                    element.draw(canvas, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the cached page shifted right by dx and clipped above y - 1, then stretches bitmap
     * over a strip around y.
     */
    public void drawBitmapAt(Bitmap bitmap, Canvas canvas, float dx, float y, Paint paint,
                             LinkedList<BookPage> linkedList) {
        canvas.save();
        canvas.translate(dx, 0.0f);

        Rect contentDecoration = DrawDecorationHelper.getContentMargin();
        // Only the part of the cached page from y - 1 down is shown, shifted right by dx.
        canvas.clipRect(new RectF(0.0f, y - 1.0f, (float) (page.getTop() - contentDecoration.left - contentDecoration.right), (float) page.getAvailableHeight()));
        canvas.drawBitmap(pageBitmap, 0.0f, 0.0f, paint);
        canvas.restore();
        // The overlay is 35 px tall, from 12 px above y to 23 px below it. For y = 500 it spans
        // y 488 to 523.
        int i = (int) y;
        // Drawn after restore, so the strip is neither shifted nor clipped. Its width,
        // pageBitmap.getWidth() + dx, covers the shifted page: for example, 1080 + 30 = 1110.
        canvas.drawBitmap(bitmap, null,
                new Rect(0, i - 12, (int) (pageBitmap.getWidth() + dx), i + 23), null);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ColoredRect> getHighlights() {
        return this.highlights;
    }
}
