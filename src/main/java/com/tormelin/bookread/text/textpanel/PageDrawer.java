package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.setting.AppSettings;

import java.util.Locale;

/** Draws a page's header (book or chapter name) and its reading percent at the bottom. */
public class PageDrawer {
    private static final PageDrawer INSTANCE = new PageDrawer();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private PageDrawer() {
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity);
    }

    public static PageDrawer getInstance() {
        return INSTANCE;
    }

    private void drawHeader(Canvas canvas, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float width = canvas.getWidth() - ReaderMargins.leftMargin - ReaderMargins.rightMargin;
        CharSequence cut = TextUtils.ellipsize(text, paint, Math.max(width, 0), TextUtils.TruncateAt.END);
        // Centred in the band above the text that the page loader leaves for it.
        float top = AppSettings.getInstance().getLayoutMode() == 0 ? 0 : ReaderMargins.topMargin;
        float band = TextPanelSettings.getInstance().getContentOffset();
        canvas.drawText(cut.toString(), ReaderMargins.leftMargin, top + (band - paint.ascent() - paint.descent()) / 2, paint);
    }

    public void drawTitle(String bookName, Canvas canvas) {
        drawHeader(canvas, bookName);
    }

    /** The chapter name, or the book name with it when withBook. */
    public void drawChapter(Canvas canvas, BookChapterInfo chapter, boolean withBook) {
        drawHeader(canvas, withBook ? chapter.bookName + "  " + chapter.chapterName : chapter.chapterName);
    }

    /**
     * The percent read at the bottom right of the page; with chapterOnly, no chapter name. The page layout keeps the
     * page's width where its top would be (PageLoader sets it up so), and that is what the renderer passes.
     */
    public void drawProgress(Canvas canvas, float fraction, boolean chapterOnly, BookChapterInfo chapter, int width, int pageHeight) {
        String text = String.format(Locale.US, "%.1f%%", fraction * 100);
        float x = width - ReaderMargins.rightMargin - paint.measureText(text);
        float y = canvas.getHeight() - ReaderMargins.bottomMargin - paint.descent();
        canvas.drawText(text, x, y, paint);
    }
}
