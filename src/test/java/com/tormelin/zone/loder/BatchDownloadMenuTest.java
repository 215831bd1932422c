/*
 * Drives the whole-book purchase end to end against the stub server. The test opens a book page
 * and builds a session from cached user info, then taps Download so the catalogue opens with the
 * buy window over it. It confirms once at zero balance, credits coins, signs in again and confirms
 * a second time. Bought chapter ids are read back on a worker thread after each attempt. The
 * balance state lives in the stub server, so the restart before each test and the re-login after
 * crediting are both needed.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A whole book bought from the batch menu that a book page's Download button opens: refused into the recharge screen at zero balance, bought once coins are credited. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadMenuTest {
    @Before
    public void start() throws Exception {
        // Stopping first clears any server left running, so the account starts at zero balance
        // with no chapter bought.
        StubServer.stop();
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Reads the user info response cached under request id 1001 (refresh type ACT) and installs a
     * new session built from it. It is called again after crediting so the session carries the new
     * balance.
     */
    public static void login() {
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    /**
     * Polls up to 200 rounds. Each round idles the main looper 50 ms of virtual time, then sleeps
     * 10 ms of real time so background threads can post their results.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the book page's Download button: the catalogue opens over the page, then the whole-book buy window. */
    private static Activity openBuyWindow(Activity home) throws Exception {
        // Keeps the current latest popup so the wait can tell, by identity, when a new one is
        // shown.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        BookStoreActivityTest.barButton(home, 6).performClick();
        // The catalogue activity started by the tap is returned as the buy window's host; its
        // started activities and finishing state are checked later.
        Activity host = ProgramSteps.follow(TROChapterActivity.class);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        return host;
    }

    private static PopupWindow latestWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Set<String> bought() throws Exception {
        // Runs the bought-chapter lookup for book 1002 on its own thread and waits at most 20 s
        // for the set.
        return Executors.newSingleThreadExecutor().submit((Callable<Set<String>>)
                () -> PurchaseHelper.loadBoughtChapterIds(null, "1002", 0, true)).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void wholeBookNeedsTheBalanceThenIsBought() throws Exception {
        Activity home = BookStoreActivityTest.openBookPage("Orchard of Clocks");
        login();
        Activity host = openBuyWindow(home);
        PopupWindow window = latestWindow();
        // Before any credit, the window's balance text begins with 0.
        assertTrue(((TextView) window.getContentView().findViewById(R.id.balance)).getText().toString().startsWith("0"));
        ProgramSteps.tap(window.getContentView().findViewById(R.id.comfirm_buy));
        // the app's own check counts the account's gift money too (then it opens the recharge screen); the server
        // refuses whatever the balance does not cover
        waitFor(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast()) || shadowOf(host).peekNextStartedActivity() != null
                && MoneyActivityGroup.class.getName().equals(shadowOf(host).peekNextStartedActivity().getComponent().getClassName()));
        assertFalse(bought().contains("2"));

        // The test expects 24 coins to cover both charged chapters, 2 and 3; login() then
        // refreshes the session from the updated user info.
        StubServer.credit(24);
        login();
        // The window is opened again from the book page so it is built with the refreshed balance.
        Activity buyer = openBuyWindow(home);
        window = latestWindow();
        ProgramSteps.tap(window.getContentView().findViewById(R.id.comfirm_buy));
        // A successful purchase finishes the host catalogue activity; waiting on that comes before
        // checking the toast and the bought set.
        waitFor(buyer::isFinishing);
        assertEquals(buyer.getString(R.string.batch_buy_all_success), ShadowToast.getTextOfLatestToast());
        assertTrue(bought().containsAll(Set.of("2", "3")));
        assertFalse(window.isShowing());
    }
}
