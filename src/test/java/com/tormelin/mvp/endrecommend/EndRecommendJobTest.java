/*
 * Drives an online book to its end against the stub server and checks the recommendation screen
 * that follows. readOnline dispatches a store read action from a blank activity, builds the
 * chapter list from the intent that starts, waits for at least three chapters, clicks one and
 * builds the reader from the next started intent. The test then taps forward until the reader
 * starts an activity, checks that activity and the book key passed to it, and waits for the
 * recommendation grid to fill with three server books and the ending text.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ROChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import com.tormelin.zone.novelzone.OnlineChapterJobTest;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** Turning past the last page of an online book's last chapter opens the server's recommendations for it. */
@RunWith(RobolectricTestRunner.class)
public class EndRecommendJobTest {
    /**
     * JUnit runs this before each test, so every test here works against a started StubServer.
     */
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void stop() {
        StubServer.stop();
    }

    /** Opens book 1001 from the store's read action and reads the chapter at this place of its catalogue. */
    public static TextViewerActivity readOnline(int position) throws Exception {
        // The blank host serves only as a Context for the dispatcher and for getString; its own
        // views are never used.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL is built on the api_url_head resource. OnlineChapterJobTest.next then reads the
        // intent this dispatch started from host.
        NdActionDispatcher.getInstance(host).dispatch(null, "ndaction:readuserdo(" + host.getString(R.string.api_url_head)
                + "?ActionID=1009&act=1009&bookid=1001&siteid=1001&name=The+Lighthouse+Keeper,1)", null, null, true);
        Activity chapters = Robolectric.buildActivity(ROChapterActivity.class, OnlineChapterJobTest.next(host)).setup().get();
        // The chapter list is taken as the first child of the content frame, so this cast breaks
        // if the screen's root view changes.
        ListView list = (ListView) ((ViewGroup) chapters.findViewById(android.R.id.content)).getChildAt(0);
        // Polls at most 100 times. The sleep lets the background load run, and idleMainLooper
        // delivers its result to the list. If three rows never arrive, the click below hits a
        // missing row.
        for (int i = 0; i < 100 && list.getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Position 2 is the third catalogue entry. The click makes the chapter screen start the
        // reader, and that intent is read back from chapters.
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(TextViewerActivity.class, OnlineChapterJobTest.next(chapters)).setup().get();
    }

    @Test
    public void lastChapterEndShowsRecommendations() throws Exception {
        // This is set before readOnline, so the stub already holds the paid mark when the reader
        // loads the chapter.
        StubServer.markPaid(1001, 3);
        TextViewerActivity reader = readOnline(2);
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        TextReaderJobTest.waitPage(draw, null);
        Intent end = null;
        // Taps 5 px inside the right edge, at most 10 times, and stops as soon as the reader has
        // started an activity. If the chapter needs more than ten taps to end, end stays null and
        // the next line throws NullPointerException.
        for (int i = 0; i < 10 && end == null; i++) {
            TextReaderJobTest.tap(draw, draw.getWidth() - 5);
            end = OnlineChapterJobTest.next(reader);
        }
        assertEquals(EndRecommenActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("1001", end.getStringExtra(EndRecommenActivity.EXTRA_BOOK_KEY));

        EndRecommenActivity screen = Robolectric.buildActivity(EndRecommenActivity.class, end).setup().get();
        GridView grid = screen.findViewById(R.id.recommend_grid_books);
        // The grid loads asynchronously; the same polling waits for three items before the exact
        // count is asserted.
        for (int i = 0; i < 100 && grid.getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, grid.getCount());
        // Grid items are the protocol's 40026 book-info records, and index 0 is the first book the
        // stub returns.
        assertEquals("Orchard of Clocks", ((ProtocolData.Response_40026_BookInfo) grid.getItemAtPosition(0)).bookName);
        assertEquals("The end of The Lighthouse Keeper", ((TextView) screen.findViewById(R.id.ending_desc)).getText().toString());
    }
}
