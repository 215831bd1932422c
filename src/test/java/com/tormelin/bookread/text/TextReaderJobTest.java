/*
 * Robolectric tests of the plain-text reader, built from helpers that other tests reuse. tale
 * writes a numbered book, and openFromBrowser gives the Intent the file browser starts for a file.
 * findDraw finds the TextDraw in the view tree, waitPage polls until a new page is current, and
 * lineNumbers reads the paragraph numbers off it. tap sends a touch at an x position, and
 * showsText renders the view to check that text is drawn. The first test pages forward and back,
 * then closes and reopens the book at its saved place; the second checks that a chapter's end
 * starts the next file in its folder.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opens a local .txt from the file browser's open path, pages it and reopens it at the saved place. */
@RunWith(RobolectricTestRunner.class)
public class TextReaderJobTest {

    /** The numbers N of the "Line N ..." paragraphs on the page, in order (the chapter title block left out). */
    static int[] lineNumbers(PageLayout page) {
        return page.getLines().stream().map(line -> line.getBuffer().toString().trim())
                .filter(s -> !s.equals(page.chapter.chapterName)).mapToInt(s -> {
                    assertTrue(s, s.matches("Line \\d+ of the tale goes on and on\\."));
                    return Integer.parseInt(s.split(" ")[1]);
                }).toArray();
    }

    /** Idles the main looper until the view shows a laid-out page other than `not` and, after it, the next one. */
    public static PageLayout waitPage(TextDraw draw, PageLayout not) throws Exception {
        // Tries at most 300 rounds of 50 ms main-looper idling plus a 10 ms sleep.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            PageLayout p = draw.getCurrentPage();
            // `p != not` compares identity, so only a different PageLayout object ends the wait.
            if (p != null && p != not && p.hasLines() && (p.enabled || draw.getPages().size() > 2)) {
                return p;
            }
            Thread.sleep(10);
        }
        fail("no page laid out");
        return null;
    }

    /**
     * Idles until the view, drawn as on screen, shows text in its lower half: pixels there that differ from the
     * background at its top left corner. True when they are more than 2% of it, as body text in the reader's size
     * makes them (a page drawn blank has none).
     */
    static boolean showsText(TextDraw draw) throws Exception {
        // The loop stops at the first frame with any differing pixel, so the final count comes
        // from that one frame.
        int w = draw.getWidth(), h = draw.getHeight(), count = 0;
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        for (int i = 0; i < 300 && count == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The bitmap is cleared to transparent before each draw, so pixels from an earlier
            // frame do not carry over.
            shot.eraseColor(0);
            draw.draw(new Canvas(shot));
            shot.getPixels(px, 0, w, 0, 0, w, h);
            // Scanning starts at index w*h/2, the first pixel of row h/2 when h is even. px[0],
            // the top-left pixel, is the background reference.
            for (int p = w * h / 2; p < px.length; p++) {
                count += px[p] != px[0] ? 1 : 0;
            }
            Thread.sleep(10);
        }
        // For a 1000x800 view the lower half holds 400000 pixels, so more than 8000 must differ.
        return count > w * h / 2 / 50;
    }

    /**
     * A depth-first search that returns the first TextDraw found in child order, or null when
     * there is none.
     */
    public static TextDraw findDraw(View v) {
        if (v instanceof TextDraw) {
            return (TextDraw) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextDraw d = findDraw(((ViewGroup) v).getChildAt(i));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * A down and an up event at the same time and point (y = 200) make a tap at x.
     */
    public static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 200, 0));
    }

    /**
     * A throwaway plain activity hosts the file browser. The Intent it started is returned, or
     * null if it started none.
     */
    static Intent openFromBrowser(File book) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserManager.create(host).open(book);
        return shadowOf(host).getNextStartedActivity();
    }

    /** A book of 300 "Line N ..." paragraphs, tale.txt in the folder. */
    static File tale(String folder) throws Exception {
        // Overwrites any existing tale.txt with paragraphs numbered 0 to 299, one per line, in
        // UTF-8.
        File book = new File(folder, "tale.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Line ").append(i).append(" of the tale goes on and on.\n");
        }
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        return book;
    }

    /**
     * Native graphics mode makes drawing into a Bitmap produce real pixels, which showsText
     * counts.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensPagesAndReopensAtSavedPlace() throws Exception {
        File book = tale(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(book)).setup();
        TextDraw draw = findDraw(reader.get().getWindow().getDecorView());
        PageLayout first = waitPage(draw, null);
        assertEquals("the chapter's title block heads its first page", "tale", first.getLines().getFirst().getBuffer().toString());
        int[] p1 = lineNumbers(first);
        assertEquals(0, p1[0]);
        assertTrue("the paragraphs after the first one follow it on the page", p1.length > 1);
        assertTrue("the first page's text is drawn", showsText(draw));
        // A tap 5 px inside the right edge goes forward, and one at x = 5 goes back; assertSame
        // expects the very same PageLayout object back.
        tap(draw, draw.getWidth() - 5);
        PageLayout second = waitPage(draw, first);
        int[] p2 = lineNumbers(second);
        assertEquals(p1[p1.length - 1] + 1, p2[0]);
        assertTrue("the next page's text is drawn", showsText(draw));
        tap(draw, draw.getWidth() - 5);
        PageLayout third = waitPage(draw, second);
        assertEquals(p2[p2.length - 1] + 1, lineNumbers(third)[0]);
        tap(draw, 5);
        assertSame(second, waitPage(draw, third));
        // The place to be saved is the second page's first position. It is above 0 because that
        // page starts after paragraph 0.
        long saved = second.getFirstPosition();
        assertTrue(saved > 0);

        // After the reader is destroyed, the book is reopened up to 100 times until the Intent's
        // "location" equals the saved position, allowing for a delayed save; -1 stands for a
        // missing extra.
        reader.pause().stop().destroy();
        Intent again = null;
        for (int i = 0; i < 100 && (again == null || again.getLongExtra("location", -1) != saved); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            again = openFromBrowser(book);
        }
        assertEquals(saved, again.getLongExtra("location", -1));
        TextDraw draw2 = findDraw(Robolectric.buildActivity(TextViewerActivity.class, again).setup().get().getWindow().getDecorView());
        assertEquals("reopened at the saved page's first paragraph", p2[0], lineNumbers(waitPage(draw2, null))[0]);
    }

    @Test
    public void chapterEndOpensNextFile() throws Exception {
        // Two one-line files, 01.txt with paragraph 0 and 02.txt with paragraph 1, make a folder
        // where each chapter fits on one page.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
        dir.mkdirs();
        File[] files = {new File(dir, "01.txt"), new File(dir, "02.txt")};
        for (int f = 0; f < 2; f++) {
            try (FileOutputStream out = new FileOutputStream(files[f])) {
                out.write(("Line " + f + " of the tale goes on and on.\n").getBytes("UTF-8"));
            }
        }
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, openFromBrowser(files[0])).setup();
        TextDraw draw = findDraw(reader.get().getWindow().getDecorView());
        assertEquals(0, lineNumbers(waitPage(draw, null))[0]);
        // Opening the book starts no activity, and the backward tap at the first file's start
        // starts none either.
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        tap(draw, 5);
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        // The forward tap past the end of the one-page chapter starts a reader whose
        // "absolutePath" is 02.txt.
        tap(draw, draw.getWidth() - 5);
        Intent next = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(files[1].getPath(), next.getStringExtra("absolutePath"));
        TextDraw draw2 = findDraw(Robolectric.buildActivity(TextViewerActivity.class, next).setup().get().getWindow().getDecorView());
        assertEquals(1, lineNumbers(waitPage(draw2, null))[0]);
    }
}
