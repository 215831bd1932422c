package com.tormelin.bookread.text.warehouse;

import android.graphics.Paint;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.textpanel.LineLayout;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TypeSetFactory;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

/** Typesetting rules the reader's pages rest on: lines within the width broken between words, a paragraph split over pages losing and repeating nothing. */
@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    private static final int WIDTH = 320;

    /** The lines a page shows, in order (the chapter title left out). */
    private static List<String> shownLines(PageLayout page, String title) {
        List<String> out = new ArrayList<>();
        for (BookPage p : page.getLines()) {
            if (p.getBuffer().toString().equals(title)) {
                continue;
            }
            // getLineCount/getFirstLine/getLastLine give the first shown line, the last shown (-1: to the end) and the count.
            int last = p.getFirstLine() < 0 ? p.getLastLine() - 1 : p.getFirstLine();
            for (int i = Math.max(0, p.getLineCount()); i <= last; i++) {
                out.add(p.getBuffer().substring(p.getLineStartIndex(i), p.getLineEndIndex(i)));
            }
        }
        return out;
    }

    @After
    public void resetLocale() {
        TextLayoutUtil.setLocale(null);
    }

    @Test
    public void longParagraphSplitsIntoLinesAndPagesWithoutLosingText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            text.append(i == 0 ? "" : " ").append("w").append(i);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "one.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((text + "\nlast\n").getBytes("UTF-8"));
        }
        BookChapterInfo chapter = new BookChapterInfo(file.getPath(), null, "one", null, 0, "one");
        // An English reading language: lines break between words (Chinese and Japanese may break anywhere).
        TextLayoutUtil.setLocale(Locale.ENGLISH);
        PageLoader loader = new PageLoader(RuntimeEnvironment.getApplication());
        loader.currentPage = new ReaderCache();
        loader.setSize(WIDTH, 470);
        loader.updateSettings();
        Paint paint = new Paint();
        paint.setTextSize(AppSettings.getInstance().getTextSizeSetting());

        List<String> words = new ArrayList<>();
        PageLayout page = loader.nextPage(null, chapter, 0);
        int pages = 0;
        while (page != null && pages < 50) {
            pages++;
            for (String line : shownLines(page, "one")) {
                assertTrue(line, paint.measureText(line.trim()) <= WIDTH);
                words.addAll(List.of(line.trim().split(" ")));
            }
            page = page.enabled ? null : loader.nextPage(page, chapter, 0);
        }
        assertTrue("pages: " + pages, pages > 1);
        assertEquals(List.of((text + " last").split(" ")), words);
    }

    /** A paragraph opening with a line break and then a comma lays out (the comma has no line before it to join). */
    @Test
    public void paragraphStartingWithBreakThenCommaLaysOut() {
        LineLayout layout = TypeSetFactory.createWrapping(new Paint(), WIDTH, 0, false)
                .layout(new StringBuffer("\n\uFF0Cthe rest"), 0);
        assertTrue(layout.lineCount > 0);
    }
}
