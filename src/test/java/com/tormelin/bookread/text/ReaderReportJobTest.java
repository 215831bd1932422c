/*
 * Checks what the reader sends to the stub server in five areas. These are error reports from the
 * menu's report popup and from ChapterErrorReporter, and reading time from the reader's pause, a
 * listen tracker and ReadingTimeTracker. They also cover the reward popup and tips through
 * RewardWindow. Each test gets a fresh stub server and an online reader opened at chapter 0 in
 * setup. Time is moved with ShadowSystemClock, and the local waitFor polls until background
 * requests have landed.
 */
package com.tormelin.bookread.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.ChapterErrorReporter;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.mvp.endrecommend.EndRecommendJobTest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reports from the reader's menu (translation error) and of a chapter error reach the server; the reader sends the time read and earns the reading reward; a tip needs the balance. */
@RunWith(RobolectricTestRunner.class)
public class ReaderReportJobTest {
    /**
     * A new online reader is created for each test in setup.
     */
    private TextViewerActivity reader;

    @Before
    public void start() throws Exception {
        StubServer.start();
        reader = EndRecommendJobTest.readOnline(0);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Polls up to 200 rounds of 50 ms looper time plus a 10 ms real sleep, about ten seconds of
     * looper time in all. It then asserts the condition, so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void errorReportsAreSentAndTheDialogCloses() throws Exception {
        TextReaderJobTest.waitPage(ReaderMenuJobTest.draw(reader), null);
        ReaderMenuJobTest.tapMenu(reader, "Report an error");
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = dialog.getContentView();
        // The looper is idled so that any request the empty submit started would already be
        // recorded.
        ProgramSteps.tap(content.findViewById(R.id.submit));
        ShadowLooper.idleMainLooper();
        assertTrue("no error type chosen: nothing is sent", StubServer.reports().isEmpty());

        // Picking the second error type row is what yields ErrorTypeId 1 in the report.
        ProgramSteps.tap(((RecyclerView) content.findViewById(R.id.error_types)).getChildAt(1));
        ((EditText) content.findViewById(R.id.comment)).setText("lamp, not lump");
        ProgramSteps.tap(content.findViewById(R.id.submit));
        waitFor(() -> !dialog.isShowing());
        assertEquals(reader.getString(R.string.book_report_1), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = StubServer.reports().get(0);
        assertEquals("1001", sent.get("BookId"));
        assertEquals("1", sent.get("ErrorTypeId"));
        assertEquals("1", sent.get("ChapterIndex"));
        assertEquals("lamp, not lump", sent.get("FeedBack"));
        assertEquals("the page's text", "The lamp turned all night, and in the morning there was a letter on the step.", sent.get("OriginText"));

        // A one-element array lets the anonymous listener write a result back; 0 means no callback
        // has run yet.
        int[] state = {0};
        new ChapterErrorReporter().reportError("1001", 2, "garbled", "unreadable", new DataListener<ProtocolData.BaseResponse>() {
            public void onPulled(int id, ProtocolData.BaseResponse r, LoadOptions o) { state[0] = r.resultState; }
            public void onError(int id, int code, LoadOptions o) { state[0] = code; }
            public void onException(int id, int code, LoadOptions o, Throwable t) { state[0] = code; }
        });
        waitFor(() -> state[0] != 0);
        assertEquals(10000, state[0]);
        assertEquals("garbled", StubServer.reports().get(1).get("ErrorType"));
    }

    @Test
    public void readingTimeIsSentAndEarnsTheReadingReward() throws Exception {
        TextReaderJobTest.waitPage(ReaderMenuJobTest.draw(reader), null);
        // 90.5 s on the clock is sent as 90 whole seconds, so the half second is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(90500));
        // the reader leaves the screen: the time read on its page is sent
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        waitFor(() -> StubServer.readSeconds("1001") == 90);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(reader);
        // the listen panel's tracker reports its span as a reading stat (40074) when paused
        ReadTimeTracker listening = new ReadTimeTracker("1002", ReadStatReporter.DEFAULT_DSTAT);
        // start and then resume begin the span; the 45 seconds until pause are sent for book 1002.
        listening.start();
        listening.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        listening.pause();
        waitFor(() -> StubServer.readSeconds("1002") == 45);

        // the next chapter's page asks for the reading reward
        ReaderMenuJobTest.tapMenu(reader, "Catalogue");
        ShadowLooper.idleMainLooper();
        ProgramSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(1));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ReadingRewardPopup);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The 90 seconds recorded for this book show as 1 min, counted in whole minutes.
        assertEquals("You have read 1 min", ((TextView) popup.getContentView().findViewById(R.id.sub_title)).getText().toString());
        ProgramSteps.tap(popup.getContentView().findViewById(R.id.pick));
        waitFor(() -> !popup.isShowing());
        assertEquals("+10 points", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingTimeOfAnotherBookOpenedInTheReaderIsSentForThatBook() throws Exception {
        PageLayout first = TextReaderJobTest.waitPage(ReaderMenuJobTest.draw(reader), null);
        // openWithIntent swaps the book inside the same activity. Waiting for a page other than
        // first makes sure book 1002 is laid out before the clock moves.
        reader.openWithIntent(null, new Intent(reader.getIntent()).putExtra("bookID", "1002"));
        TextReaderJobTest.waitPage(ReaderMenuJobTest.draw(reader), first);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        waitFor(() -> StubServer.readSeconds("1002") == 60);
        // None of the minute is credited to the first book, so reopening switched the tracked book
        // id.
        assertEquals(0, StubServer.readSeconds("1001"));
    }

    @Test
    public void readingTimeUnderASecondIsNotSentAndTheNextCommitCountsFromTheLastAnswer() throws Exception {
        // The first commit sends 90 s of 90.5. After 0.8 s more nothing is sent, and after 30 s
        // more the second commit adds 30, from 30.8 s since the first answer. Counting from the
        // start would instead give 121.3 minus the 90 already sent, adding 31.
        ReadingTimeTracker tracker = new ReadingTimeTracker(reader, "1003");
        tracker.startReading();
        ShadowSystemClock.advanceBy(Duration.ofMillis(90500));
        tracker.flushReadingTime();
        // committing stays true while a request is in flight.
        waitFor(() -> !tracker.committing);
        assertEquals(90, StubServer.readSeconds("1003"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        tracker.flushReadingTime();
        // Read right after the call: under a second no request starts, so committing is already
        // false.
        assertFalse("under a second is not sent", tracker.committing);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        tracker.flushReadingTime();
        waitFor(() -> !tracker.committing);
        assertEquals("the second commit counts from the first one's answer", 120, StubServer.readSeconds("1003"));
    }

    @Test
    public void tippingTheAuthorTakesCoinsOnlyFromTheBalance() throws Exception {
        // Only success callbacks are counted.
        int[] tipped = {0};
        RewardWindow tip = new RewardWindow(reader, "1001", new ReaduserdoNdAction.ReadUserDoListener() {
            public void onReadUserDoSuccess(ProtocolData.Response_7001 r) { tipped[0]++; }
            public void onReadUserDoFail(ProtocolData.Response_7001 r) { }
        });
        tip.show();
        View content = tip.getContentView();
        TextView balance = content.findViewById(R.id.read_reward_balance);
        waitFor(() -> balance.getText().length() > 0);
        // The stub account starts empty, so the balance text begins with 0.
        assertTrue(balance.getText().toString().startsWith("0"));
        content.findViewById(R.id.id_reward).performClick();
        // The refusal shows as a toast, and the success callback does not run.
        waitFor(() -> "balance too low".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tipped[0]);

        // Crediting 60 coins covers the 50-coin tip named in the success toast.
        StubServer.credit(60);
        content.findViewById(R.id.id_reward).performClick();
        waitFor(() -> tipped[0] == 1);
        assertEquals("You tipped Mara Quill 50 coins", ShadowToast.getTextOfLatestToast());
    }
}
