/*
 * Lays out and draws one page of chapter text and inline images, then answers position, highlight
 * and selection queries for it. A typesetter turns the text buffer into a LineLayout of items
 * grouped into visual lines, with lineStarts giving each line's first item. layoutLines walks
 * those items from firstLine and queues text runs, images, highlight boxes and underlines on the
 * PageRenderer until the page bottom is reached. It records firstLine, currentLine, baseOffset,
 * textHeight and lineOffsets, which the scroll, highlight-rectangle and selection methods read
 * afterwards, so those give meaningful results only after a layout pass. File offsets are mapped
 * through the ContentIndex and bounded by startPos and endPos.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.ChapterComments.Comment;
import com.tormelin.bookread.text.textpanel.LineLayout;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageRenderer;
import com.tormelin.bookread.text.textpanel.ReaderMargins;
import com.tormelin.bookread.text.textpanel.TypeSetItem;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.changdulib.readfile.ContentIndex;
import com.tormelin.changdulib.readfile.ParagraphInfo;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.PoolManager;
import com.tormelin.mainutil.ReadLanguageConverter;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterTextPage extends BookPage implements PageElement, TouchHandler
{

    /**
     * When set, the constructor adds extra test content to the buffer and layoutLines draws
     * baseline and ascent guide lines under underlined rows.
     */
    private static boolean debug;

    //标注信息
    private ArrayList<MarkItem> marks;

    /**
     * The page's characters; item start and end indices in the layout refer to positions in this
     * buffer.
     */
    private StringBuffer text = null;

    /**
     * Set by updateSettings when an underline style is configured; layoutLines then draws an
     * underline under every finished visual line.
     */
    private boolean hasLineMarks = false;

    private int firstLine = 0; //本页起始的绘制行

    private int currentLine = -1;  //本页绘制到的最后一行，-1表示绘制到末尾

    private long startPos = 0;  //本页在文件中的起始位置

    private long endPos = 0;

    private float textHeight = 0;  //当前页面绘制完所消耗的高度

    private float pageWidth = 0;  //用户页面的宽度

    private int pendingIndex = -1;

    public int lineSpacing;

    private LineLayout layout;

    private AppSettings settings;

    private String filePath; //文件路径

    private String fileName; //文件名

    private boolean bookMode;

    /**
     * Vertical offset of each drawn line's top relative to baseOffset, rebuilt by every
     * layoutLines pass and read by onPageScrolled.
     */
    private float[] lineOffsets;

    /**
     * Start indices in text of keyword matches, filled by setTitle and tested by isHighlighted;
     * highlightCount is how many entries are valid.
     */
    private int[] highlightPositions = null;

    private int highlightCount = 0;

    /**
     * Length of the keyword; 0 turns keyword highlighting off in layoutLines.
     */
    private int highlightLength = 0;

    /**
     * Maps character indices in text to offsets in the source file; required by getHighlightRects,
     * getLineOffset and getLineStartOffset.
     */
    private ContentIndex indexer = null;
    private ParagraphInfo paragraphInfo;

    private boolean finished = false;

    //页面的基本坐标基线
    private float baseOffset;

    /**
     * Hit radius in pixels for getTextAt; with the default 0 only an exact coordinate match is
     * reported.
     */
    private int tolerance = 0;
    PageOverlay overlay = new PageOverlay();

    public ChapterTextPage(StringBuffer text, TypesetBase typesetter, AppSettings settings, String filePath,
            String fileName, int index)
    {
        this.text = text;
        if (debug && text.length() > 0)
        {
            StringBuffer imageTag = new StringBuffer().append('\u001e')
                    .append("https://images.example/site-433(new)/0/4282/coverorgin.jpg?v=9560d949554c53b4434fc641451046ff")
                    .append('\u001e');
            StringBuffer buffer = this.text;
            buffer.insert(buffer.length() / 2, imageTag);
        }
        if (debug)
        {
            this.text.append(" suffering from the heat\u300b\u300b\u300b\u300b\u300b\u300b       a\ud83c\udf62 \ud83c\udf53 \ud83e\udd5a \ud83c\udf4a \ud83c\udf76 \ud83e\udd51 \ud83e\uddaa \ud83c\udf51 \ud83e\udd6a \ud83e\udd6c \ud83c\udf5c \ud83c\udffa \ud83e\udd60 \ud83e\udd5f \ud83e\uddc5 \ud83e\udd9e \ud83e\udd68 \\uD83E\\uDDC8 \\uD83C\\uDF73 \\uD83C\\uDF48 \\uD83C\\uDF61 \\uD83E\\uDD63 \\uD83C\udf72 \ud83e\udd69     she was busy cooking\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a            stomach coms before}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}        ZZZZZZZZZ{{{{{{{{{{{{her hair falls        breakfast too\uff1f        your hanger.        got off the stool   that i reached for the remote   girls falling  to get back   mumble som book_details_share_url...............");
        }
        // Converts the buffer in place before typesetting, so the layout measures the same
        // characters that are later drawn.
        onLayoutChanged();
        this.layout = typesetter.layout(this.text, index);
        this.pageWidth = typesetter.getWidth();
        this.currentLine = -1;
        this.firstLine = -1;
        this.settings = settings;
        this.filePath = filePath;
        this.fileName = fileName;
        finished = false;
        overlay.attach(this);
        if (this.settings == null)
        {
            this.settings = AppSettings.getInstance();
        }
        // Must run after settings has been resolved, because it reads line spacing and underline
        // style from it.
        updateSettings();
    }

    private ChapterTextPage()
    {
    }

    public ChapterTextPage(ChapterTextPage page)
    {
        // Copies all layout and position state from an existing page; the text buffer and indexer
        // are shared by reference with the source.
        super(page);
        finished = false;
        this.text = page.text;
        this.layout = page.layout;
        this.firstLine = page.firstLine;
        this.currentLine = page.currentLine;
        this.startPos = page.startPos;
        this.endPos = page.endPos;
        this.indexer = page.indexer;
        if (page.marks != null)
        {
            // A fresh list is built so that layoutLines clearing this page's marks does not empty
            // the source page's list.
            this.marks = new ArrayList<MarkItem>();
            for (int i = 0, N = page.marks.size(); i < N; i++)
            {
                this.marks.add(page.marks.get(i));
            }
        } else
        {
            this.marks = page.marks;
        }
        this.settings = page.settings;
        this.filePath = page.filePath;
        this.fileName = page.fileName;
        this.bookMode = page.bookMode;
        this.textHeight = page.textHeight;
        this.pageWidth = page.pageWidth;
        // Replaces the reference assigned above with a LineLayout built from the source's layout.
        layout = new LineLayout(page.layout);
        pendingIndex = page.pendingIndex;
        tolerance = page.tolerance;
        this.baseOffset = page.baseOffset;

        if (overlay != null)
        {
            // The overlay takes the source's state and is then re-attached so it refers to this
            // page rather than the source.
            overlay.copyFrom(page.overlay);
            overlay.attach(this);
        }
        if (settings == null)
        {
            settings = AppSettings.getInstance();
        }
        updateSettings();
    }

    /**
     * Guards every method that indexes into the layout: it requires at least one item, at least
     * one line, a lineStarts table, and both firstLine and currentLine below lineCount.
     */
    private boolean hasLayout()
    {
        if (layout != null)
        {
            List<TypeSetItem> lines = layout.lines;
            if (lines != null && lines.size() != 0)
            {
                int lineCount = layout.lineCount;
                if (lineCount != 0 && layout.lineStarts != null && currentLine < lineCount && firstLine < lineCount)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理繁简体转换
     */
    @Override
    public void onLayoutChanged()
    {
        // Rewrites the characters of the shared buffer itself instead of producing a new string.
        ReadLanguageConverter.convertBuffer(this.text);
    }

    @Override
    public StringBuffer getBuffer()
    {
        return text;
    }

    /**
     * Records a mark for index; an existing mark with the same index only has its range replaced,
     * so no duplicates form. Nothing is recorded until layoutLines has created the list.
     */
    protected void addMark(int index, int start, int end)
    {
        if (marks != null)
        {
            int N = marks.size();
            for (int i = 0; i < N; i++)
            {
                if (marks.get(i).getIndex() == index)
                {
                    marks.get(i).setRange(start, end);
                    return;
                }
            }
            MarkItem item = new MarkItem();
            item.setIndex(index);
            item.setRange(start, end);
            marks.add(item);

        }
    }

    @Override
    public int getCharIndex(int yIndex)
    {
        if (!hasLayout())
        {
            return 0;
        }
        if (firstLine != 0 && yIndex < layout.getLineOffset(firstLine))
        {
            return 0;
        }
        // With currentLine -1 the page runs to the end of the buffer; otherwise it ends where the
        // item at currentLine ends. The result is the character count from yIndex to that end.
        int endIndex = currentLine == -1 ? text.length() : layout.getLineOfIndex(currentLine).end;
        return endIndex - yIndex;
    }

    public void drawSegment(PageRenderer buffer, int start, int end, float x, float y)
    {
        queueDraw(buffer, start, end, x, y, 0);
    }

    @Override
    public float getTop()
    {
        return baseOffset;
    }

    /**
     * 入队列绘制
     */
    public void queueDraw(PageRenderer buffer, int start, int end, float x, float y, int highlightColor)
    {
        // Runs come from a shared pool and point at the whole buffer with start and end indices,
        // so no substring is built per run; a color of 0 is what drawSegment passes for plain
        // text.
        PageRenderer.TextRun run = PoolManager.getPool(PageRenderer.TextRun.class).obtain();
        run.text = text;
        run.start = start;
        run.end = end;
        run.x = x;
        run.y = y;
        run.color = highlightColor;

        buffer.addTextRun(run);
    }

    @Override
    public long getStartOffset()
    {
        return endPos;
    }

    @Override
    public int getLineStartIndex(int line)
    {
        return layout.getLineOffset(line);
    }

    /**
     * Fills the renderer with the page content starting at firstLine and returns the y just below
     * the last placed line. topMargin is advanced line by line and the walk stops at the first
     * line or image that would pass pageBottom. Leaves currentLine on the last line placed, and
     * sets baseOffset, textHeight and lineOffsets for later queries.
     */
    public float layoutLines(PageLayout pageLayout, Paint wpaint, float topMargin, boolean isTitle, int pageBottom, boolean isLast)
    {

        PageRenderer buffer = pageLayout.getHelper();
        if (!hasLayout())
        {
            return topMargin;
        }
        float lineHeight = TextLayoutUtil.getLineHeight();
        float bottomGap = TextLayoutUtil.getDescentOffset();
        float topGap = TextLayoutUtil.getAscentOffset();
        if (marks == null)
        {
            marks = new ArrayList<MarkItem>();
        } else
        {
            marks.clear();
        }
        TypeSetItem item;

        int padding = PageLayout.getPadding();
        // Right limit used to clip underlines; in layout mode 1 with decoration enabled, the
        // decoration padding on both sides is subtracted as well.
        int rightX = pageLayout.getTop() - padding;

        if (settings.getLayoutMode() == 1 && settings.isDecorationEnabled())
        {
            Rect padRect = DrawDecorationHelper.getPaddingRect();
            rightX -= padRect.left + padRect.right;
        }

        float offsetLetter = 0;

        // The top of the first line; all recorded offsets and getHighlightRects row positions are
        // measured from here.
        baseOffset = topMargin - lineHeight;

        if (firstLine == -1)
        {
            firstLine = 0;
        }
        currentLine = firstLine;

        // lineStarts holds item indices, so the walk below iterates over items, not lines.
        int offset = layout.lineStarts[firstLine];

        int maxLayout = layout.lines.size();
        offsetLetter = 0;
        int offsets_index = 0;

        List<Float> offsetList = new ArrayList<>();

        if (maxLayout > 0)
        {
            // The first drawn line always sits at offset 0 from baseOffset.
            offsetList.add(0f);
        }

        for (int i = offset; i < maxLayout; i++)
        {
            item = layout.lines.get(i);
            offsetLetter = item.x;
            if (item.flag == TypesetBase.TYPE_SKIP)
            {
                continue;
            }

            // 文字绘制的基线
            float baseline = topMargin - bottomGap;

            String textDraw;
            if (item.flag == TypesetBase.TYPE_IMAGE)
            {
                // 用绘制图片的方式
                textDraw = text.substring(item.start, item.end);
                // The item's text is used as the key to fetch the bitmap synchronously; if none
                // comes back, the item produces no output and does not move topMargin.
                Bitmap image = DrawablePulloverHolder.getPullover().pullDrawabeSync(ApplicationInit.appContext, textDraw);
                if (image != null)
                {
                    float w = Math.min(item.width, image.getWidth());
                    // Scales to fit the item width while keeping the aspect ratio; for example, a
                    // 1200x800 image in a 600-wide item becomes 600x400, and a 300-wide image
                    // keeps its own size.
                    float h = (float) image.getHeight() * w / image.getWidth();
                    float top = topMargin - lineHeight;
                    if (top + h > pageBottom)
                    {
                        // The image does not fit: the offset just recorded for this line and the
                        // line count are rolled back so the image starts the next page.
                        if (offsetList.size() > 0)
                        {
                            offsetList.remove(offsetList.size() - 1);
                        }
                        this.currentLine--;
                        // 没有足够的空间绘制了.
                        break;
                    }

                    PageRenderer.PageImage pageImage = buffer.new PageImage(textDraw, filePath, fileName);
                    pageImage.setBitmap(image);

                    float x = (item.width - w) / 2.0f + offsetLetter;

                    pageImage.setBounds((int) x, (int) top, (int) w, (int) h);
                    buffer.addImage(pageImage);

                    // Net advance is h minus lineHeight, because the end-of-line step below adds
                    // lineHeight and spacing back; a 400-high image with lineHeight 40 therefore
                    // moves the next line down 400 plus spacing.
                    topMargin += -lineHeight + h;
                }
            } else
            {
                // Items whose start falls inside a keyword match get a colored box spanning
                // roughly one text size above the baseline, and are drawn in a contrasting color.
                if (highlightLength != 0 && isHighlighted(item.start))
                {
                    buffer.addHighlightRect(
                            offsetLetter - 1,
                            (baseline - wpaint.getTextSize() + 4),
                            item.width + offsetLetter + 1,
                            (baseline + 4), settings.getHighlightColor());

                    int seg_color = settings.getHighlightColor();
                    // These three steps invert the RGB bits of the highlight color and force full
                    // alpha: opaque black 0xFF000000 becomes 0x03FFFFFF after shift and invert,
                    // 0x00FFFFFF after the arithmetic shift, then 0xFFFFFFFF white. The shift pair
                    // keeps the alpha byte out of the inversion.
                    seg_color = ~(seg_color << 2);
                    seg_color = seg_color >> 2;
                    seg_color = seg_color | 0xFF000000;
                    queueDraw(buffer, item.start, item.end,
                            offsetLetter,
                            baseline,
                            seg_color);
                } else
                {
                    // Single characters go straight into the text buffer; an ellipsis item is
                    // drawn as U+2026 instead of the character stored at its position.
                    if (item.length() == 1)
                    {
                        char c = item.flag == TypesetBase.TYPE_ELLIPSIS ? '\u2026' : text.charAt(item.start);
                        buffer.getTextBuffer().append(c, offsetLetter, baseline);
                    } else
                    {
                        drawSegment(buffer, item.start, item.end, offsetLetter, baseline);
                    }
                }
            }

            // 绘制标注, 下划线
            if (i + 1 == maxLayout
                    || (currentLine + 1 < layout.lineCount && i + 1 == layout.lineStarts[currentLine + 1]))
            {
                if (this.hasLineMarks)
                {
                    //绘制下划线
                    float lineY = baseline + bottomGap + AppUtil.dpToPxFrame(1.0f);

                    TypeSetItem itemFirst = layout.getLine(currentLine);
                    TypeSetItem itemEnd = layout.getLineOfIndex(currentLine);

                    float lineStartX = itemFirst.x;
                    float lineEndX = Math.min(itemEnd.x + itemEnd.width, rightX - ReaderMargins.rightMargin);

                    buffer.addLine(lineStartX, lineY, lineEndX, lineY);
                    if (debug)
                    {
                        buffer.addLine(lineStartX, baseline, lineEndX, baseline);
                        buffer.addLine(lineStartX, baseline + topGap, lineEndX, baseline + topGap);
                    }
                }

                if (i + 1 < maxLayout)
                {
                    // Stops before advancing when the next line would cross pageBottom, so
                    // currentLine stays on the last line actually placed.
                    if (lineSpacing + topMargin + lineHeight > pageBottom)
                    {
                        if (debug)
                        {
                            String charDraw = text.substring(item.start, item.end);
                            new StringBuilder().append("charDraw = ").append(charDraw);
                            new StringBuilder().append("yOffset:").append(topMargin).append("drawHeight:").append(pageBottom)
                                    .append(":").append(text.toString());
                        }
                        break;
                    }

                    topMargin += lineHeight + lineSpacing;
                    // Stores the new line's top relative to baseOffset; with lineHeight 40 and
                    // spacing 10 the offsets run 0, 50, 100.
                    offsetList.add(topMargin - lineHeight - baseOffset);
                    currentLine++;
                    if (debug)
                    {
                        LogUtil.d("YOFFSET: " + topMargin);
                        new StringBuilder().append("yOffset:").append(topMargin).append("drawHeight:").append(pageBottom)
                                .append(":").append(text.toString());
                    }
                }
            }
        }

        offsets_index = offsetList.size();
        lineOffsets = new float[offsets_index];

        for (int j = 0; j < offsets_index; j++)
        {
            lineOffsets[j] = offsetList.get(j);
        }

        // Total height used, from the first line's top to the top of the last placed line's
        // bottom.
        textHeight = topMargin - baseOffset;
        float y = topMargin - bottomGap;
        try
        {
            // Positions the overlay after the last item; if that throws, the anchor falls back to
            // the origin so layout still returns normally.
            updateSelection(offsetLetter, y);
        } catch (Throwable e)
        {
            LogUtil.d(e);
            updateSelection(0, 0);
        }
        return topMargin + lineHeight;
    }

    @Override
    public int getLineCount()
    {
        return firstLine;
    }

    /**
     * Number of characters from the start of firstLine to the end of the page, or to the end of
     * the buffer when currentLine is -1.
     */
    public int getLineLength()
    {
        if (currentLine == -1)
        {
            return text.length() - layout.getLineOffset(firstLine);
        } else
        {
            return layout.getLineOffset(currentLine + 1) - layout.getLineOffset(firstLine);
        }
    }

    /**
     * Returns the right edge (x plus width) of the item at the page's last drawn line, or of the
     * layout's last line when the page runs to the end; 0 without a layout.
     */
    public float getContentBottom()
    {
        if (!hasLayout())
        {
            return 0;
        }
        if (currentLine < 0 || currentLine >= layout.lineCount - 1)
        {
            TypeSetItem item = layout.getLastLine();
            return item != null ? item.x + item.width : 0;
        }
        TypeSetItem item = layout.getLineOfIndex(currentLine);
        return item != null ? item.x + item.width : 0;
    }

    @Override
    public int getCurrentLine()
    {
        return getLineIndexFor(firstLine);
    }

    //页面底部的距离
    public float getBottomY()
    {
        return baseOffset + textHeight;
    }

    /**
     * 得到本页的高度
     */
    @Override
    public float getPageHeight()
    {
        return textHeight;
    }

    public float getCurrentLineTop()
    {
        if (!hasLayout())
        {
            return 0;
        }
        TypeSetItem item = layout.getLine(firstLine);
        return item != null ? item.x : 0;
    }

    @Override
    public String getTitle()
    {
        if (bookMode)
        {
            // 标题位于字符30与字符23之间
            String currentText = this.text.toString();
            int zeroIndex = 0;
            int titleEnd = 0;
            while (zeroIndex < currentText.length() && currentText.charAt(zeroIndex) != 30)
            {
                zeroIndex++;
            }
            while (titleEnd < currentText.length() && currentText.charAt(titleEnd) != 23)
            {
                titleEnd++;
            }
            String title_text = "";
            try
            {
                String strPre = BitmapUtil.getPathPrefix(filePath, fileName);
                title_text = strPre + "/" + currentText.substring(zeroIndex + 1, titleEnd);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return title_text;
        }
        return "";
    }

    public float getLayoutBase()
    {
        return baseOffset;
    }

    @Override
    public int findLineAt(int charIdx, float y)
    {
        if (!hasLayout())
        {
            return 0;
        }
        // Clamps the index into 0..length-1; on an empty buffer it ends at 0.
        if (charIdx >= text.length())
        {
            charIdx = text.length() - 1;
        }
        if (charIdx < 0)
        {
            charIdx = 0;
        }
        return layout.findOffsetAtY(charIdx, y);
    }

    protected int getTextLength()
    {
        return text.length();
    }

    protected final int getLineOf(int lineMarkIdx)
    {
        return layout.getOffsetOfPage(lineMarkIdx);
    }

    @Override
    public int getFirstLine()
    {
        return currentLine;
    }

    /**
     * 高亮指定区域
     */
    public List<Rect> getHighlightRects(PageLayout pageLayout, Comment markRange)
    {
        List<Rect> result = null;

        // A mark that lies wholly before or after the page's file range yields no rectangles; the
        // comparison treats both ranges as half-open.
        if (markRange.getEnd() <= startPos || markRange.getBegin() >= endPos)
        {
            return null;
        }

        // A page holding only spaces gets no highlight rectangles.
        if (isOverlay())
        {
            return null;
        }

        // Clips the mark to the page: page 1000..1500 with mark 900..1100 gives 1000..1100.
        long pageBeginOffset = this.startPos > markRange.getBegin() ? this.startPos : markRange.getBegin();
        long pageEndOffset = this.endPos < markRange.getEnd() ? this.endPos : markRange.getEnd();

        int lineSize = layout.lines.size();

        TypeSetItem beginItem = layout.getFirstLine();
        TypeSetItem endItem = layout.getLastLine();

        long lastPageStartOffset = indexer.getOffset(endItem.end);
        TypeSetItem segmentBeginItem = null;
        // The start item is the one before the first item whose file offset passes the clipped
        // start; this is only looked for when the start lies before the last item's end.
        if (pageBeginOffset < lastPageStartOffset)
        {
            // 未找到时取第一项
            segmentBeginItem = beginItem;
            for (int i = 1; i < lineSize; i++)
            {
                long offset = indexer.getOffset(layout.lines.get(i).start);
                if (offset > pageBeginOffset)
                {
                    segmentBeginItem = layout.lines.get(i - 1);
                    break;
                }
            }
        }

        TypeSetItem segmentEndItem = null;
        long pageStartOffset = indexer.getOffset(beginItem.start);
        // Likewise the end item is the one before the first item whose offset reaches the clipped
        // end.
        if (pageStartOffset < pageEndOffset)
        {
            // 未找到时取最后一项
            segmentEndItem = endItem;
            for (int i = 1; i < lineSize; i++)
            {
                long offset = indexer.getOffset(layout.lines.get(i).start);
                if (offset >= pageEndOffset)
                {
                    segmentEndItem = layout.lines.get(i - 1);
                    break;
                }
            }
        }

        if (segmentBeginItem == null || segmentEndItem == null)
        {
            return null;
        }


        float lineHeight = TextLayoutUtil.getLineHeight();

        float offsetX = AppUtil.dpToPxFrame(1.0f);

        int layoutLine = currentLine;
        //currentLine为-1时取到最后一行
        if (currentLine == -1)
        {
            layoutLine = layout.lineCount - 1;
        }

        // Walks the visual lines the page drew, skipping any that end before the segment start or
        // begin after the segment end, and trims the first and last overlapping lines to the
        // segment items.
        for (int i = 0; i <= layoutLine - firstLine; i++)
        {
            TypeSetItem first = layout.getLine(i + firstLine);
            TypeSetItem end = layout.getLineOfIndex(i + firstLine);

            if (first == null || end == null)
            {
                continue;
            }
            if (end.end <= segmentBeginItem.start || first.start >= segmentEndItem.end)
            {
                continue;
            }

            TypeSetItem realBegin = first;
            TypeSetItem realEnd = end;
            if (first.start < segmentBeginItem.start)
            {
                realBegin = segmentBeginItem;
            }
            if (end.end > segmentEndItem.end)
            {
                realEnd = segmentEndItem;
            }

            // Row positions use a uniform pitch of lineHeight plus spacing from baseOffset, so a
            // rectangle's top for the third drawn line is baseOffset plus twice that pitch.
            float lineMarkY = baseOffset + (lineSpacing + lineHeight) * i;
            float lineEnd = lineMarkY + lineHeight;

            if (result == null)
            {
                result = new ArrayList<>();
            }

            // The right edge is clipped at the page width minus the configured right margin; each
            // rectangle is then widened by 1dp on the left, right and bottom.
            float endX = Math.min(realEnd.x + realEnd.width, pageWidth - AppUtil.dpToPxRounded(AppSettings.getInstance().getRightMargin())) + offsetX;
            result.add(
                    new Rect(
                            (int) (realBegin.x - offsetX),
                            (int) lineMarkY,
                            (int) endX,
                            (int) (lineEnd + offsetX))
            );
        }

        return result;
    }

    @Override
    public int getLastLine()
    {
        return layout.lineCount;
    }

    protected void updateSettings()
    {
        // Called by both constructors so spacing and underline flags match the settings in force
        // when the page was built.
        this.lineSpacing = settings.getLineSpacing();
        this.hasLineMarks = settings.getUnderlineStyle() != null;
    }

    @Override
    public TypeSetItem getLineInfo(int end_char)
    {
        if (layout == null)
        {
            return null;
        }
        return layout.getLineOfIndex(end_char);
    }


    /**
     * True when begin lies in any recorded match: with a match at 10 and keyword length 3, starts
     * 10, 11 and 12 qualify and 13 does not.
     */
    protected final boolean isHighlighted(int begin)
    {
        for (int i = 0; i < highlightCount; i++)
        {
            if (begin >= highlightPositions[i] && begin < highlightPositions[i] + highlightLength)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLineIndexFor(int charOffset)
    {
        return layout.getLineOffset(charOffset);
    }

    /**
     * The overlay is anchored at the given point only on a page that is not blank and whose last
     * drawn line is the layout's final line, or whose currentLine is -1; every other page moves it
     * to the origin. The return value is always 0.
     */
    public float updateSelection(float x, float y)
    {
        if (!isOverlay() && (currentLine == -1 || (layout != null && currentLine == layout.lineCount - 1)))
        {
            overlay.setAnchor(x, y);
        } else
        {
            overlay.setAnchor(0f, 0f);
        }

        return 0f;
    }

    @Override
    public int getLineForChar(int charIdx)
    {
        return layout.findLineIndex(charIdx);
    }

    @Override
    public int getParagraphIndex(int index)
    {
        return firstLine + index;
    }

    @Override
    public int findPositionByOffset(long offset)
    {
        // The range check is inclusive at both ends, and the offset difference is used directly as
        // a character index: startPos 1000 with offset 1010 looks up character 10.
        if (offset >= startPos && offset <= endPos)
        {
            int charOffset = (int) (offset - startPos);
            return layout.findLineIndex(charOffset);
        }
        return -1;
    }

    @Override
    public void onPageScrolled(PageLayout.ParaInfo info, float pageTop)
    {
        if (!hasLayout())
        {
            return;
        }

        int lastIndex = 0;
        // Picks the last line whose recorded offset is below the scroll distance: offsets 0, 50,
        // 100 with a distance of 70 give line firstLine+1 drawn at baseOffset+50. If no offset is
        // below, the first line is used.
        if (lineOffsets != null && lineOffsets.length > 0)
        {
            float pageScrollDis = pageTop - baseOffset;
            for (int i = lineOffsets.length - 1; i >= 0; i--)
            {
                if (pageScrollDis > lineOffsets[i])
                {
                    lastIndex = i;
                    break;
                }
            }

            info.lineIndex = firstLine + lastIndex;
            info.drawY = lineOffsets[lastIndex] + baseOffset;
        } else
        {
            // Without recorded offsets the line is estimated from the uniform pitch and clamped
            // between firstLine and either the last line or currentLine.
            float itemHeight = TextLayoutUtil.getLineHeight();
            int lineSpace = settings.getLineSpacing();
            itemHeight += lineSpace;
            int offset = (int) ((pageTop - baseOffset) / itemHeight);
            int index = Math.max(0, offset) + firstLine;
            if (currentLine == -1)
            {
                index = Math.min(index, layout.lineCount - 1);
            } else
            {
                index = Math.min(index, currentLine);
            }
            float drawY = baseOffset + (index - firstLine) * itemHeight;
            info.lineIndex = index;
            info.drawY = drawY;
        }
    }

    @Override
    public String getTextAt(float x, float y)
    {
        if (marks == null)
        {
            return null;
        }
        int N = marks.size();
        for (int i = 0; i < N; i++)
        {
            MarkItem item = marks.get(i);
            // Both coordinates must lie within tolerance of a stored mark position; the first
            // match wins and its index is returned as text.
            if ((Math.abs(item.getX() - x) <= tolerance)
                    && (Math.abs(item.getY() - y) <= tolerance))
            {
                return String.valueOf(item.getIndex());
            }
        }
        return null;
    }

    @Override
    public long getLineOffset(int lineIndex, boolean isSelect)
    {
        if (indexer != null && indexer.length() != 0)
        {
            // Maps a character index to a file offset, clamping indices past the end to the last
            // character; an index equal to the length on a non-break last character returns the
            // indexer's end offset.
            int charIdx = lineIndex >= indexer.length() ? indexer.length() - 1 : lineIndex;
            if (indexer.getText().charAt(charIdx) != '\n' && indexer.getText().charAt(charIdx) != '\r'
                    && indexer.getText().charAt(charIdx) != '\0')
            {
                if (lineIndex == indexer.length())
                {
                    return indexer.endOffset;
                }
                return indexer.getOffset(charIdx);
            }
            // When the index lands on a newline, carriage return or NUL, selection mode walks back
            // to the last real character and returns the offset just after it; for "ab\n\n" and
            // index 3 that is the offset of index 2. Otherwise the result is -1.
            if (isSelect)
            {
                for (int i = charIdx - 1; i >= 0; i--)
                {
                    if (indexer.getText().charAt(i) != '\n' && indexer.getText().charAt(i) != '\r'
                            && indexer.getText().charAt(i) != '\0')
                    {
                        return indexer.getOffset(i + 1);
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public ContentIndex getPageState()
    {
        return indexer;
    }

    @Override
    public boolean handleTouch(float x, float y, int action)
    {
        if (overlay != null)
        {
            // Touches reach the overlay only while the overlay setting is enabled; otherwise they
            // are reported as not handled.
            if (settings.isOverlayEnabled())
            {
                return overlay.onTouch(x, y, action);
            }
        }
        return false;
    }

    @Override
    public int[] getLineBreaks(int charIdx)
    {
        int[] breaks = findSentenceRange(charIdx, text, false);
        return breaks;
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        if (overlay != null)
        {
            if (settings.isOverlayEnabled())
            {
                overlay.draw(canvas, paint);
            }
        }
    }

    @Override
    public long getTotalLength()
    {
        return startPos;
    }

    @Override
    public long getLineStartOffset(int selectLine)
    {
        // In book mode every line maps to the offset of the page's first character; out-of-range
        // lines map to 0.
        if (bookMode && indexer.length() > 0)
        {
            return indexer.getOffset(0);
        }
        if (selectLine < 0 || selectLine >= layout.lineCount)
        {
            return 0;
        }
        int charIdx = layout.getLineOffset(selectLine);
        return indexer.getOffset(charIdx);
    }

    @Override
    public float getLineWidth(int selectLine)
    {
        if (selectLine < 0 || selectLine >= layout.lineCount)
        {
            return 0;
        }
        return layout.getLineTop(selectLine);
    }

    @Override
    public float measureLine(int maxWidth, float leftPadding)
    {
        return layout.getXAt(maxWidth, leftPadding);
    }


    @Override
    public float drawLine(PageLayout pageLayout, Paint wpaint, float yOffset, int pageBottom, boolean isTitle)
    {
        // Lays the page out, then adds the configured bottom spacing when currentLine is -1.
        float offset = measureLineEnd(pageLayout, wpaint, yOffset, false, pageBottom, isTitle);
        if (getFirstLine() == -1)
        {
            offset += AppSettings.getInstance().getBottomSpacing();
        }
        return offset;
    }

    @Override
    public float getLineX(int selectLine)
    {
        final List<TypeSetItem> lines = layout.lines;

        int lineCount = lines.size();
        // Scans forward from selectLine over layout items, skipping blank ones, and returns the
        // first one's x; a negative start or no non-blank item gives -1.
        for (int i = selectLine; i >= 0 && i < lineCount; i += 1)
        {
            TypeSetItem item = lines.get(i);
            if (item.flag == TypesetBase.TYPE_BLANK)
            {
                continue;
            }
            return item.x;
        }
        return -1;
    }

    @Override
    public boolean hasContent()
    {
        return bookMode;
    }

    @Override
    public float measureLineEnd(PageLayout pageLayout, Paint wpaint, float topMargin, boolean isTitle, int pageBottom, boolean isLast)
    {

        float f_top = layoutLines(pageLayout, wpaint, topMargin, isTitle, pageBottom, isLast);

        // Pages that stop before the layout's final line have their overlay anchor reset to the
        // origin after layout.
        if (currentLine != -1 && currentLine != layout.lineCount - 1)
        {
            updateSelection(0, 0);
        }

        return f_top;
    }

    @Override
    public String getTextRange(long beginOffset, long endOffset)
    {
        String selectText = null;

        if (text != null && text.length() != 0)
        {
            if (beginOffset >= endPos || endOffset < startPos)
            {
                return null;
            }

            // Clips the request to the page's file range and converts it to buffer indices
            // relative to startPos: page 1000..1500 with request 900..1100 returns characters 0 to
            // 100. A failing substring yields an empty string.
            beginOffset = beginOffset > startPos ? beginOffset : startPos;
            endOffset = endOffset < endPos ? endOffset : endPos;
            try
            {
                selectText = text.substring(Math.max(0, (int) (beginOffset - startPos)), Math.min(text.length(), (int) (endOffset - startPos)));
            } catch (Exception ex)
            {
                ex.printStackTrace();
                selectText = "";
            }
        }

        return selectText;
    }

    @Override
    public boolean isSelectable(int mouseY)
    {
        if (mouseY < 0)
        {
            mouseY = 0;
        }
        // Clamps the value into 0..lineCount-1 and makes it the first line for the next layout
        // pass; the method always returns true.
        this.firstLine = mouseY >= layout.lineCount ? layout.lineCount - 1 : mouseY;
        return true;
    }

    @Override
    public void setNeedsRedraw(boolean isBook)
    {
        this.bookMode = isBook;
    }

    @Override
    public void drawOverlay(PageLayout v, Canvas canvas, Paint paint, Comment line_mark)
    {
        // Nothing is drawn in book mode, without a mark, or on an empty page; otherwise each
        // highlight rectangle from getHighlightRects is drawn slanted.
        if (bookMode)
        {
            return;
        }
        if (line_mark == null)
        {
            return;
        }
        if (text == null || text.length() == 0)
        {
            return;
        }

        List<Rect> list = getHighlightRects(v, line_mark);
        if (list != null && list.size() > 0)
        {
            for (Rect rect : list)
            {
                PageRenderer.drawSlantedRect(canvas, rect, paint);
            }
        }
    }

    @Override
    public void release()
    {
        // Zeroing highlightLength makes layoutLines skip the keyword highlight branch entirely.
        highlightPositions = null;
        highlightCount = 0;
        highlightLength = 0;
    }

    @Override
    public void setStartOffset(long bookLength)
    {
        startPos = bookLength;
    }

    @Override
    public void setEndOffset(long endPos)
    {
        this.endPos = endPos;
    }

    @Override
    protected boolean isAtEnd()
    {
        // Returns true only when every item of the layout's final line is blank text; with no
        // lines it returns false.
        if (layout == null || layout.lineCount <= 0)
        {
            return false;
        }
        // 判断是否在结尾.
        boolean atEnd = false;

        int maxLine = layout.lines.size();

        int lineStart = layout.lineStarts[layout.lineCount - 1];

        for (int i = lineStart; i < maxLine; i++)
        {
            TypeSetItem typeSetItem = layout.lines.get(i);
            if (!TypesetBase.isBlankRange(text, typeSetItem.start, typeSetItem.end))
            {
                atEnd = true;
                break;
            }
        }

        // atEnd is true when a non-blank item was found, so it is negated to report an all-blank
        // final line.
        atEnd = !atEnd;
        return atEnd;
    }

    @Override
    public void onDetachView()
    {
        releaseEntries(this.layout);
    }

    @Override
    protected boolean isAtStart()
    {
        if (layout == null)
        {
            return false;
        }
        if (layout.lineCount <= 0)
        {
            return false;
        }
        // 判断是否在开头.
        boolean atStart = false;

        // The first line's items run up to the second line's first item, or to the end of the item
        // list when there is only one line.
        int maxLine = layout.lineCount > 1 ? layout.lineStarts[1] : layout.lines.size();

        for (int i = 0; i < maxLine; i++)
        {
            TypeSetItem typeSetItem = layout.lines.get(i);
            if (!TypesetBase.isBlankRange(text, typeSetItem.start, typeSetItem.end))
            {
                atStart = true;
                break;
            }
        }

        // Negated in the same way: true means every item on the first line is blank.
        atStart = !atStart;
        return atStart;
    }

    /**
     * 记录关键字在正文中出现的位置，用于高亮
     */
    @Override
    public void setTitle(String data)
    {
        // Records the start of each non-overlapping occurrence of data, up to 300 entries; for
        // text "abcab" and data "ab" the positions are 0 and 3 with length 2.
        int max = text.indexOf(data, 0);
        highlightLength = data.length();
        int maxHightLight = 300;
        highlightPositions = new int[maxHightLight];
        while (highlightCount < maxHightLight) {
            if (max != -1) {
                highlightPositions[highlightCount++] = max;
                max = text.indexOf(data, max + data.length());
            }
            else {
                break;
            }

        }
    }

    @Override
    public float layout(float mShade, float mTextX, int origin)
    {
        return 0;
    }

    @Override
    public boolean isLineVisible(int last)
    {
        // True for the layout's final line, or for any line in book mode.
        return last == layout.lineCount - 1 || bookMode;
    }

    @Override
    public void clearCache()
    {

    }

    @Override
    public String getLineText(int index)
    {
        if (!hasLayout())
        {
            return "";
        }

        // Returns everything from the line's first character to the end of the buffer, not just
        // that one line.
        int offset = layout.getLineOffset(index);

        return text.substring(offset);
    }

    @Override
    public boolean isLastPage()
    {
        return finished;
    }

    @Override
    public boolean isOverlay()
    {
        // True when the buffer holds only ASCII spaces and ideographic spaces (U+3000), including
        // when it is empty.
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) != ' ' && text.charAt(i) != '　')
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isInitialized()
    {
        // True when currentLine is -1 or has reached the layout's final line.
        return currentLine == -1 || currentLine >= layout.lineCount - 1;
    }

    @Override
    public void setCurrentLine(int currentLine)
    {
        this.currentLine = currentLine;
    }

    @Override
    public void setContentInfo(ContentIndex indexer)
    {
        this.indexer = indexer;
    }

    @Override
    public int getLineEndIndex(int line)
    {
        // The end is the next line's start index, or the buffer length for the final line.
        return line + 1 < layout.lineCount ? layout.getLineOffset(line + 1) : text.length();
    }

    @Override
    public long getLineEndOffset(int line)
    {
        // Without an indexer the page's end offset stands for every line end.
        return indexer == null ? endPos : indexer.getOffset(getLineEndIndex(line));
    }

    @Override
    public int getCharCount()
    {
        return text == null ? 0 : text.length();
    }

    @Override
    public void setParagraphInfo(ParagraphInfo info)
    {
        paragraphInfo = info;
    }

    @Override
    public ParagraphInfo getParagraphInfo()
    {
        return paragraphInfo;
    }

    @Override
    public int getLineHeightAt(int offset, float height)
    {
        return layout.findOffsetAtX(offset, height);
    }

    @Override
    public float getLineOffsetX(int offset, float height)
    {
        return layout.getYAt(offset, height);
    }

}
