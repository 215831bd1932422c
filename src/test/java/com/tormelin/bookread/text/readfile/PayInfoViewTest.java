/*
 * Drives a charged chapter of an online book through the stub server, which is started before each
 * test and stopped after it. Each change to the balance or the check makes the reader build a new
 * PayInfoView, so the waits compare panels by identity against the previous one. The first test
 * goes from no coins, to enough coins, to a balance spent elsewhere, to a successful unlock. The
 * second test checks that the auto-unlock choice persists, and ticks it again for later tests.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextReaderJobTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import com.tormelin.mvp.endrecommend.EndRecommendJobTest;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** A charged chapter opens on its pay panel: short of coins it offers a recharge (also when the unlock press finds the
 * balance short), with coins its unlock buys the chapter and opens its text. */
@RunWith(RobolectricTestRunner.class)
public class PayInfoViewTest {
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Idles (background tasks included) until the reader's current page passes the check, at most 10 s. */
    private static PageLayout waitFor(TextDraw draw, Predicate<PageLayout> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            PageLayout p = draw.getCurrentPage();
            if (p != null && p.hasLines() && check.test(p)) {
                return p;
            }
            Thread.sleep(20);
        }
        fail("no such page");
        return null;
    }

    /**
     * Returns the view of the first PayInfoPage among the page's lines, or null for a page without
     * one; the predicates use this to tell a pay page from a text page.
     */
    private static PayInfoView panel(PageLayout page) {
        for (BookPage line : page.getLines()) {
            if (line instanceof PayInfoPage) {
                return ((PayInfoPage) line).getView();
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing or does not name a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedChapterShowsPanelAndUnlocksOnceCoinsAreThere() throws Exception {
        TextViewerActivity reader = EndRecommendJobTest.readOnline(2);
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        PayInfoView shut = panel(waitFor(draw, p -> panel(p) != null));
        assertEquals("Chapter 3 The Sender: 10 coins", text(shut, R.id.msg_unlock));
        assertEquals("0", text(shut, R.id.coins));
        assertEquals("short of coins there is no unlock, only a recharge", View.GONE, shut.findViewById(R.id.unlock).getVisibility());
        assertEquals(View.VISIBLE, shut.findViewById(R.id.goToGp).getVisibility());
        assertEquals("Short of 10 coins", text(shut, R.id.unlock_hint));

        // Crediting only changes the stub server's balance; the panel still shows 0 until refresh
        // is pressed.
        StubServer.credit(10);
        // The buttons are reached through the reader's findViewById because the panel is in the
        // reader's view tree, as its grandparent.
        assertSame("the panel stands over the page, its buttons among the reader's views", shut,
                reader.findViewById(R.id.refresh).getParent().getParent());
        reader.findViewById(R.id.refresh).performClick();
        PayInfoView open = panel(waitFor(draw, p -> panel(p) != null && panel(p) != shut));
        assertEquals("10", text(open, R.id.coins));
        assertEquals(View.VISIBLE, open.findViewById(R.id.unlock).getVisibility());
        // Meanwhile 8 of the 10 coins go on another book: the unlock press gets the short-balance answer.
        assertEquals(10000, PurchaseHelper.buyChapter(new NetWriter().append("BookId", 1003).append("ChapterId", 2).url(20002),
                false, "1003", "2").getCode());
        // After the purchase 10 - 8 = 2 coins remain, below the 10-coin price, so the press is
        // refused and the panel is rebuilt showing 2 with unlock hidden.
        reader.findViewById(R.id.unlock).performClick();
        PayInfoView refused = panel(waitFor(draw, p -> panel(p) != null && panel(p) != open));
        assertEquals("2", text(refused, R.id.coins));
        assertEquals(View.GONE, refused.findViewById(R.id.unlock).getVisibility());

        // Crediting 8 brings the balance to 2 + 8 = 10, the price again, so the refreshed panel
        // shows unlock.
        StubServer.credit(8);
        reader.findViewById(R.id.refresh).performClick();
        // The test waits for the visible unlock button first, so the press reaches a panel that
        // can buy.
        waitFor(draw, p -> panel(p) != null && panel(p) != refused
                && panel(p).findViewById(R.id.unlock).getVisibility() == View.VISIBLE);
        reader.findViewById(R.id.unlock).performClick();
        String opening = "The hand was his own, older and shakier than he had ever written.";
        // the chapter's own page (its title block, then the text), no pay panel left
        waitFor(draw, p -> panel(p) == null && p.getLines().stream().anyMatch(l -> l.getBuffer().toString().trim().equals(opening)));
        // The bought chapter opens from a downloaded file named after the book and the chapter.
        assertTrue("bought, its text opens",
                reader.getIntent().getStringExtra("absolutePath").endsWith("/download/The Lighthouse Keeper/Chapter 3 The Sender.txt"));
    }

    /** The reader unticks the panel's auto-unlock check; the panel shown again for the same chapter keeps it unticked. */
    @Test
    public void untickedCheckStaysUntickedWhenThePanelComesBack() throws Exception {
        TextViewerActivity reader = EndRecommendJobTest.readOnline(2);
        TextDraw draw = TextReaderJobTest.findDraw(reader.getWindow().getDecorView());
        PayInfoView shut = panel(waitFor(draw, p -> panel(p) != null));
        // The check starts ticked, and a click on its row toggles the image's selected state.
        assertTrue(shut.findViewById(R.id.img_check_hint).isSelected());
        shut.findViewById(R.id.panel_check_hint).performClick();
        assertFalse(shut.findViewById(R.id.img_check_hint).isSelected());
        reader.findViewById(R.id.refresh).performClick();
        PayInfoView again = panel(waitFor(draw, p -> panel(p) != null && panel(p) != shut));
        // The state is read before it is ticked again, and the assert comes last, so the check is
        // left ticked even when the assertion fails.
        boolean ticked = again.findViewById(R.id.img_check_hint).isSelected();
        if (!ticked) {
            again.findViewById(R.id.panel_check_hint).performClick(); // ticked again for the next test
        }
        assertFalse("the reader's choice stands", ticked);
    }
}
