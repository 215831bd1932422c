/*
 * Runs PurchaseHelper's buy task and its bought-chapter lookup against a restarted stub server
 * with a logged-in session. buy executes the task and pumps the main looper until the callback
 * hands over a result. bought calls loadBoughtChapterIds on a worker thread, with or without a
 * forced refresh. The tests cover a refusal at zero balance and the pay panel it leaves, a
 * purchase after a credit, caching per session, and a session set after the cache entry was
 * created.
 */
package com.tormelin.payment;

import com.tormelin.bookread.text.PreviewFileUtil;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Chapter purchase with coins through PurchaseHelper's buy task, and the bought-chapter cache. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Before
    public void setUp() throws Exception {
        // This class has no @After, so stop runs first here to close any server left from the
        // previous test before a new one starts.
        StubServer.stop();
        StubServer.start();
        login();
    }

    private static void login() {
        // Builds the session from cached user info. Each call installs a new UserSession, which
        // the caching test uses to switch sessions.
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    private static PaymentEntity chapter(String book, String chapter) {
        // Every book field returns the book id, and the chapter id serves as both name and chapter
        // id; type and time are 0, and there is no buy URL.
        return new PaymentEntity() {
            public String getId() { return book; }
            public String getName() { return chapter; }
            public int getType() { return 0; }
            public String getBuyUrl() { return null; }
            public String getChapterId() { return chapter; }
            public String getChapterNewCode() { return book; }
            public String getBookCode() { return book; }
            public int getTime() { return 0; }
        };
    }

    private static ResultMessage buy(String book, String chapter) throws Exception {
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand its result back.
        ResultMessage[] got = new ResultMessage[1];
        PurchaseHelper.newBuyTask(new PurchaseHelper.PurchaseCallback() {
            public void onPurchaseFinished(ResultMessage result) {
                got[0] = result;
            }

            public void onChapterResult(String chapterUrl, String name, int resultCode) {
            }
        }).execute(chapter(book, chapter));
        // At most 500 rounds, each idling the main looper by 100 ms and sleeping 10 ms. If the
        // callback never runs this returns null, and the caller's first getCode throws.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return got[0];
    }

    /** The bought ids as the reader asks for them off the main thread (forced refresh or cache). */
    private static Set<String> bought(String book, boolean refresh) throws Exception {
        Future<Set<String>> f = Executors.newSingleThreadExecutor().submit(
                (Callable<Set<String>>) () -> PurchaseHelper.loadBoughtChapterIds(null, book, 0, refresh));
        // Waits at most 20 s; past that, get throws TimeoutException and the test fails.
        return f.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void zeroBalanceIsRefusedUntilCoinsAreCredited() throws Exception {
        ResultMessage refused = buy("1002", "2");
        // The refusal comes back as code -12, with the server's 10011 as first error and a balance
        // of 0.
        assertEquals(-12, refused.getCode());
        assertEquals("10011", refused.getErrors().get(0));
        assertEquals(0, refused.money);
        assertFalse(bought("1002", true).contains("2"));
        // The refused buy leaves the server's BuyResponse in the preview file for this book and
        // chapter, and the reader's pay panel is built from that file.
        ProtocolData.BuyResponse panel = ProtocolData.getInstance().new BuyResponse(
                Files.readAllBytes(Paths.get(PreviewFileUtil.getListPreviewPath("1002", "2"))));
        assertEquals(10011, panel.resultState);
        assertNotNull("the reader's pay panel offers a recharge", panel.forAmountNotEnough);

        StubServer.credit(12);
        // After the 12-coin credit, the same chapter succeeds with 10000, the success state, and a
        // forced refresh lists it.
        assertEquals(10000, buy("1002", "2").getCode());
        assertTrue(bought("1002", true).contains("2"));

        // Chapter 2 used up the credit, so chapter 3 is refused with a balance of 0.
        ResultMessage next = buy("1002", "3");
        assertEquals("the price was taken from the balance", "10011", next.getErrors().get(0));
        assertEquals(0, next.money);
    }

    @Test
    public void boughtChaptersAreCachedPerAccount() throws Exception {
        StubServer.markPaid(1003, 2);
        // Nothing is cached yet for 1003, so even without refresh this lookup reaches the server
        // and sees chapter 2.
        assertTrue(bought("1003", false).contains("2"));
        StubServer.markPaid(1003, 3);
        assertFalse("a fresh cache entry answers without asking the server", bought("1003", false).contains("3"));
        assertTrue(bought("1003", true).contains("3"));

        login();
        assertFalse("another session starts from an empty cache",
                PurchaseHelper.isChapterBought("1003", 0, new ChapterItem("3", "3", "", "", 8, true)));
    }

    @Test
    public void boughtChaptersAreKeptWhenLoggingInAfterStart() throws Exception {
        // The cache entry for 1003 is created while no session is set, and login follows. The
        // refreshed ids must still be returned rather than null.
        SessionManager.setSession(null);
        PurchaseCache.getEntry("1003");
        login();
        StubServer.markPaid(1003, 2);
        Set<String> ids = bought("1003", true);
        assertNotNull("the refreshed bought chapters are kept", ids);
        assertTrue(ids.contains("2"));
    }
}
