/*
 * Follows the store's read action from dispatch to the text reader against the stub server.
 * Dispatching a readuserdo action starts the chapter catalogue activity, which is then built from
 * that intent. The test waits for its three rows and taps them one by one, and each tap's started
 * intent is built or inspected in turn. The free first chapter is read from the reader's laid-out
 * page. The charged third chapter opens a preview path until the server marks it paid, then opens
 * its own chapter file.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store's read action opens the catalogue; a free chapter reads the server's text, a charged one opens on its preview until paid. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChapterJobTest {
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Idles until the activity starts another one (background tasks included), at most 5 s. */
    public static Intent next(Activity a) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call to next sees only
        // starts that happened after the previous call.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null) {
                return n;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void readsFreeChapterAndKeepsChargedOneShutUntilPaid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String api = host.getString(com.tormelin.R.string.api_url_head);
        // The url carries book 1001 and its name; the trailing ",1" is the readuserdo type that
        // the parser splits off the url.
        NdActionDispatcher.getInstance(host).dispatch(null, "ndaction:readuserdo(" + api
                + "?ActionID=1009&act=1009&bookid=1001&siteid=1001&name=The+Lighthouse+Keeper,1)", null, null, true);
        Intent catalogue = next(host);
        assertEquals(ROChapterActivity.class.getName(), catalogue.getComponent().getClassName());
        Activity chapters = Robolectric.buildActivity(ROChapterActivity.class, catalogue).setup().get();
        // The chapter list is taken to be the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) chapters.findViewById(android.R.id.content)).getChildAt(0);
        // The catalogue loads in the background; the loop waits, up to 100 rounds, until all three
        // chapters are listed.
        for (int i = 0; i < 100 && list.getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, list.getCount());

        // Position 0 is the free first chapter; its reader intent is built into a
        // TextViewerActivity, and the TextDraw is found in its view tree.
        list.performItemClick(null, 0, 0);
        Intent read = next(chapters);
        TextDraw draw = TextReaderJobTest.findDraw(Robolectric.buildActivity(TextViewerActivity.class, read).setup().get()
                .getWindow().getDecorView());
        // The page is laid out off the test thread, so the loop waits until a current page with
        // lines exists.
        for (int i = 0; i < 100 && (draw.getCurrentPage() == null || !draw.getCurrentPage().hasLines()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        BookPage first = draw.getCurrentPage().getLines().get(1); // after the chapter's title block
        assertEquals("The lamp turned all night, and in the morning there was a letter on the step.",
                first.getBuffer().toString().trim());

        // Position 2 is the charged third chapter. While it is unpaid, the started intent's
        // absolutePath points into a preview folder.
        list.performItemClick(null, 2, 2);
        assertTrue("unpaid, its preview opens", next(chapters).getStringExtra("absolutePath").contains("/preview/"));
        // Marks chapter 3 of book 1001 paid. The same tap then opens the full chapter, with a
        // zero-based chapterIndex of 2 and the chapter's own file name.
        StubServer.markPaid(1001, 3);
        list.performItemClick(null, 2, 2);
        Intent paid = next(chapters);
        assertEquals(2, paid.getIntExtra("chapterIndex", -1));
        assertTrue(paid.getStringExtra("absolutePath").endsWith("Chapter 3 The Sender.txt"));
    }
}
