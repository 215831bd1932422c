/*
 * Lays out and draws a paragraph that starts with an enlarged first character, followed by at most
 * two wrapped lines of the remaining text and a divider line. The constructor strips bookmarks and
 * splits off the first character. It then typesets the rest once, with the shared typesetter
 * briefly set to line gap 4, row limit 2 and caching off. layout turns the typeset lines into
 * pooled TextRun entries below a given top and works out the drop-cap box, divider position and
 * height. draw only renders those results, so layout must run before draw.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.LineLayout;
import com.tormelin.bookread.text.textpanel.PageRenderer;
import com.tormelin.bookread.text.textpanel.PageRenderer.TextRun;
import com.tormelin.bookread.text.textpanel.TypeSetItem;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.common.data.PoolManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 首字放大的段落，段首文字最多排版两行
 */
public class TextParagraph extends BasePageItem implements PageElement, TouchHandler {

    /**
     * Both sizes are in sp and converted with AppUtil.spToPx when used.
     */
    public static int smallTextSize = 25;// 小字号为25
    public static int titleTextSize = 34;// 标题字号为34

    /**
     * Number of visual lines that layout keeps before it stops.
     */
    private static int maxLinesPerPara = 2;// 主要用于设置段首文字的行数为2
    private static boolean debug = AppConfig.defaultFlag;

    private float paraHeight = 0;// 段落高度
    private int width = 0;// 段落宽度
    private float lineY = 0;// 分割线的Y坐标

    //内容
    public String firstChar;//首字
    public StringBuffer content;//首字之后的文字

    LineLayout layout;// 排版对象
    float lineHeight;// 行高
    private float titleWidth;//首字宽度
    private float titleSize;
    private Rect bgRect;
    private float[] positions;
    private float paragraphSpacing;//段落间距

    private float top;
    private float bottomY;

    public String text;
    List<TextRun> lines;

    protected TextParagraph(StringBuffer text, TypesetBase typeset) {
        super(text);
        StringBuffer srcText = preprocess(text);
        // Needs at least one character after stripping; empty text makes substring throw.
        firstChar = srcText.substring(0, 1);
        content = new StringBuffer(srcText.substring(1));
        width = typeset.getWidth();

        Paint paint = typeset.getPaint();
        final float textSize = paint.getTextSize();

        // 将段落文字分割、排版
        final int mLineGap = typeset.getLineGap();
        final boolean isCacheDisabled = typeset.isCacheDisabled();
        final int mRowlimitInPage = typeset.getRowLimit();
        // The finally block restores the typesetter and paint size even if layoutText throws.
        // Otherwise the shared typesetter would keep row limit 2 for the paragraphs that follow.
        try {
            // 排版前先将进行设置，设置完毕后再恢复排版前设置状态
            {
                {
                    typeset.setLineGap(4);//
                    typeset.setRowLimit(2);
                    typeset.setCacheDisabled(true);//初次排版，结果是不能缓存的，需要二次排版
                }

                layoutText(
                        paint, // 画笔
                        typeset// 排版上下文
                );
            }

        } finally {
            {
                paint.setTextSize(textSize);
                // 恢复
                typeset.setCacheDisabled(isCacheDisabled);
                typeset.setLineGap(mLineGap);//复原
                typeset.setRowLimit(mRowlimitInPage);//复原

            }
        }// End try

    }


    /**
     * The base size is the font size index plus 12, and the ratio is 1.2 unless base × 1.2 exceeds
     * 60. In that case it is the rounded pixel height of 60sp divided by the rounded pixel height
     * of the base size. For example, base 55 with scaledDensity 3 gives 180 / 165 ≈ 1.09.
     */
    private float computeLineRatio() {
        int basicTextSize = AppSettings.getInstance().getFontSizeIndex() + 12;
        float ratio = 1.2f;
        if (basicTextSize * 1.2 > 60) {
            // 字号过大时，按60sp的高度换算行距比例
            float w = ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
            float h = w * 60;

            float conev = Float.valueOf(basicTextSize * w + 0.5f).intValue();
            // Guards the division below; a zero denominator is replaced by 10.
            if (conev == 0) {
                conev = 10;
            }
            return Float.valueOf(h + 0.5f).intValue() / conev;
        }
        return ratio;
    }

    private StringBuffer preprocess(StringBuffer srcText) {
        return TypesetBase.stripBookMarks(srcText);
    }


    @Override
    public float getTop() {
        return top;
    }

    @Override
    public boolean isInRange(int screenTop, float y) {
        if (y >= top && y <= lineY)
            return true;

        return false;
    }

    @Override
    public float getHeight() {
        return paraHeight;
    }

    /**
     * Measures the first character at title size. In full-width mode it adds 5dp and creates
     * bgRect, which turns on the drop-cap background box. It then switches the paint to the small
     * text size, which also becomes lineHeight. The drop-cap width is passed as the last argument
     * of wrapLine.
     */
    public void layoutText(Paint textPaint, TypesetBase typeset) {
        boolean isFullWidthMode = ResourceUtil.getBoolean(R.bool.typeset_chinese);
        final float lineRatio = computeLineRatio();

        textPaint.setTextSize(titleSize = AppUtil.spToPx(titleTextSize));

        titleWidth = textPaint.measureText(firstChar);
        float paintSize = titleWidth;
        if (isFullWidthMode) {
            bgRect = new Rect();

            paintSize += AppUtil.dpToPxFrame(5);
        }

        textPaint.setTextSize(lineHeight = AppUtil.spToPx(smallTextSize));//回归行高

        layout = typeset.wrapLine(content, 0, false, (int) paintSize);
        lines = new ArrayList<>(content.length());

        positions = new float[2];
        // Spacing between the two lines is the user's line-spacing setting scaled by
        // computeLineRatio.
        paragraphSpacing = AppSettings.getInstance().getLineSpacing() * lineRatio;
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    /**
     * 渲染文字，先画顶头首字，而后画内容，最后画分割线
     *
     * @param canvas
     * @param textPaint
     */
    @Override
    public void draw(Canvas canvas, Paint textPaint) {
        if (!isDrawEnabled()) {
            return;
        }

        // Size and color are saved here and restored at the end, so callers get their paint back
        // unchanged.
        float textSize = textPaint.getTextSize();
        textPaint.setTextSize(titleSize);
        int color = textPaint.getColor();
        // bgRect exists only in full-width mode. The box is filled as a slanted shape, the paint
        // style is put back, and the glyph is then drawn in the drop-cap text color.
        if (bgRect != null/*填充背景色*/) {
            textPaint.setColor(AppSettings.getInstance().getDropCapBgColor());
            Paint.Style style = textPaint.getStyle();
            textPaint.setStyle(Paint.Style.FILL);
            PageRenderer.drawSlantedRect(canvas, bgRect, textPaint);
            textPaint.setStyle(style);
            textPaint.setColor(AppSettings.getInstance().getDropCapTextColor());
        }
        // The single character is placed at the x and baseline that layout stored in positions.
        canvas.drawPosText(firstChar, positions, textPaint);

        textPaint.setTextSize(lineHeight);
        textPaint.setColor(color);

        int count = lines.size();
        for (int i = 0; i < count; i++) {
            TextRun run = lines.get(i);

            canvas.drawText(run.text, run.start, run.end, run.x, run.y, textPaint);
        }

        textPaint.setColor(AppSettings.getInstance().getDividerColor());
        // lineY stays 0 until layout has run, so no divider is drawn before that.
        if (lineY > 0) {
            canvas.drawLine(getPaddingLeft(), lineY, width - getPaddingRight(), lineY, textPaint);
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
    }


    /**
     * Rebuilds the runs from the given top and returns the bottom y, which is the place where the
     * next item can start.
     */
    @Override
    public float layout(float pageWidth, float lineYIn, int screenHeight) {
        lines.clear();

        top = lineYIn;
        // Leaves a 30dp gap above the paragraph, then moves down one lineHeight to reach the first
        // text baseline.
        lineYIn += AppUtil.dpToPxFrame(30);// 设置段落离天花板的最小高度
        float paraTopPadding = AppSettings.getInstance().getParagraphPadding();

        // 文字基准线
        lineYIn = lineYIn + lineHeight;
        if (bgRect != null) {

            bgRect.left = getPaddingLeft();

            // The box ends dropCapGap left of the first wrapped line's x and sits 7dp below the
            // baseline. Its height is the larger of its width and titleSize + 3dp, so it is at
            // least square, and the glyph is centred across its width.
            bgRect.right = (int) (layout.getLine(0).x - AppSettings.getInstance().dropCapGap);
            bgRect.bottom = (int) (AppUtil.dpToPxFrame(7) + lineYIn);
            bgRect.top = (int) (bgRect.bottom - Math.max(bgRect.width(), titleSize + AppUtil.dpToPxFrame(3)));

            positions[0] = bgRect.left + Math.max(0, (bgRect.width() - titleWidth) / 2f);
        } else {
            positions[0] = getPaddingLeft();
        }
        positions[1] = lineYIn;

        int loop = 0;
        int counts = layout.lines.size();
        int pointer = 0;
        while (pointer < counts) {
            TypeSetItem item = layout.lines.get(pointer);
            TextRun run = PoolManager.getPool(TextRun.class).obtain();
            {
                // Items flagged as ellipsis draw a "…" instead of a range of content.
                if (item.flag == TypesetBase.ELLIPSIS_FLAG) {
                    run.text = new StringBuffer("…");
                    run.start = 0;
                    run.end = 1;
                } else {
                    run.text = content;
                    run.start = item.start;
                    run.end = item.end;
                }

                run.x = item.x;
                run.y = lineYIn;
            }

            lines.add(run);

            pointer = pointer + 1;
            // Stays on the same line while items remain and the next line start has not been
            // reached; the last line takes every remaining item. For example, with lineStarts
            // {0,3,5}, items 0 to 2 share the first baseline. At pointer 3 the loop moves down by
            // lineHeight + paragraphSpacing, and at pointer 5 the two-line limit ends the loop.
            if (pointer != counts && (loop + 1 >= layout.lineCount || pointer != layout.lineStarts[loop + 1])) {
                continue;
            }

            loop = loop + 1;
            if (loop >= maxLinesPerPara) {
                break;
            }

            if (loop < layout.lineCount && pointer == layout.lineStarts[loop]) {
                lineYIn += lineHeight + paragraphSpacing;
            }
        }

        // 增加分割线
        float maxY = Math.max(lineYIn, bgRect != null ? bgRect.bottom : 0);
        // maxY is the lower of the last baseline and the box bottom, and the divider sits one
        // paragraphSpacing below it. The bottom adds the larger of twice the paragraph padding and
        // 10dp, plus one lineHeight.
        lineY = paragraphSpacing + maxY;

        bottomY = maxY + (Math.max(paraTopPadding * 2, AppUtil.dpToPxFrame(10)) + lineHeight);// 设置段落离地板的最小高度
        paraHeight = bottomY - top;
        return bottomY;
    }


    @Override
    public boolean isSelectable() {
        return true;
    }


    @Override
    public void recycle() {
        // Runs go back to the pool and lines is set to null, so layout cannot be called again
        // after recycle.
        recycleLayout(layout);
        List<TextRun> runs = lines;
        if (runs != null) {
            lines = null;

            PoolManager.getPool(TextRun.class).releaseAll(runs);
        }
    }

    /**
     * Copies only the vertical placement results; layout, runs and text fields keep their default
     * values.
     */
    protected TextParagraph(TextParagraph other) {
        super(other);
        this.top = other.top;
        this.bottomY = other.bottomY;
        this.paraHeight = other.paraHeight;
    }

}
