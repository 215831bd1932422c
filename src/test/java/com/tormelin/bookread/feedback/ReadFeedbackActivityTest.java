/*
 * Exercises the sidebar and feedback pages against a local stub server that is started before each
 * test and stopped after it. The sidebar test sets up the home activity, opens a sidebar for book
 * 1001 and waits until its server-built page lists chapter titles. The feedback tests load a form
 * from a stub URL and poll the main looper until an edit field appears. They then check the
 * minimum-length toast, the thank-you toast and what the server recorded. A page id the server
 * does not have yields no form, and back still closes the page.
 */
package com.tormelin.bookread.feedback;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.home.Changdu;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.BookStoreActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** The reader's style pages: a book's sidebar shows its server page; the feedback page sends the typed text. */
@RunWith(RobolectricTestRunner.class)
public class ReadFeedbackActivityTest {
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none; the loop condition stops at once for a view that is not a group.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void sidebarShowsTheBooksPage() throws Exception {
        Robolectric.buildActivity(Changdu.class).setup();
        SidebarActivity sidebar = Robolectric.buildActivity(SidebarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SidebarActivity.class).putExtra("bookID", "1001").putExtra("bookName", "The Lighthouse Keeper")).setup().get();
        // Waits until a later chapter title is shown, then checks that an earlier one is listed
        // too, so both ends of the chapter list are present.
        assertTrue(BookStoreActivityTest.titles(BookStoreActivityTest.waitFor(sidebar, "Chapter 3 The Sender"))
                .contains("Chapter 1 The Rock"));
        assertEquals("The Lighthouse Keeper", ((TextView) sidebar.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void feedbackIsSentOnlyWithinItsLength() throws Exception {
        // A user session built from the cached user-info response is installed before the page
        // opens, so the feedback is sent as a signed-in user.
        SessionManager.setSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
        ReadFeedbackActivity page = Robolectric.buildActivity(ReadFeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadFeedbackActivity.class).putExtra("code_visit_url", new NetWriter().append("id", "feedback").url(8001))
                .putExtra("param_key_title", "Feedback")).setup().get();
        View send = page.findViewById(R.id.send_btn);
        EditText text = null;
        // Polls for up to 100 rounds; each round advances the main looper 100 ms and sleeps 20 ms
        // for background work. It stops once the edit field exists and send is enabled, since the
        // form arrives asynchronously.
        for (int i = 0; i < 100 && (text == null || !send.isEnabled()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            text = findEdit(page.getWindow().getDecorView());
        }
        assertTrue(send.isEnabled());
        // Three characters is too short; the expected error is the string formatted with 5.
        text.setText("Too");
        send.performClick();
        // The toast is posted through the main looper, so the looper must run before the latest
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.advice_error_less, 5), ShadowToast.getTextOfLatestToast());
        text.setText("The ending felt rushed.");
        send.performClick();
        // A valid text goes to the server and the page finishes after the answer, so this loop
        // polls isFinishing.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(page.isFinishing());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // Exactly one report arrives, which shows the rejected short text was never sent.
        assertEquals(1, StubServer.reports().size());
        assertEquals("The ending felt rushed.", StubServer.reports().get(0).get("content"));
    }

    @Test
    public void backClosesThePageWhenItHasNoForm() throws Exception {
        ReadFeedbackActivity page = Robolectric.buildActivity(ReadFeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadFeedbackActivity.class).putExtra("code_visit_url", new NetWriter().append("id", "missing").url(8001))
                .putExtra("param_key_title", "Feedback")).setup().get();
        // Gives the page about two seconds of looper time to load; there is no enabled-send
        // condition to wait for here.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNull(findEdit(page.getWindow().getDecorView()));
        page.findViewById(R.id.back_img).performClick();
        assertTrue(page.isFinishing());
    }
}
