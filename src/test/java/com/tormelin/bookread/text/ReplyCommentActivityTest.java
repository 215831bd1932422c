/*
 * Tests replying to a comment against a stub server, with a signed-in session set up first. The
 * test takes the first comment of the cached comments page and registers a listener under that
 * comment's ID to catch the bundle sent to it. It then opens the reply screen with the link cut
 * from the comment's reply href, types the reply and presses the bar's upper-right button. Once
 * the screen finishes, it checks both the caught bundle and a fresh load of the comments page.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Replying to a listed comment: the reply goes to the comment's open list at once and is listed under it. */
@RunWith(RobolectricTestRunner.class)
public class ReplyCommentActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is stopped before it is started, so the test runs against a restarted server
        // rather than one left running earlier.
        StubServer.stop();
        StubServer.start();
        // The user info that request 1001 returns becomes the current session, so the reply screen
        // runs with a signed-in user.
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    @Test
    public void replyIsListedUnderItsComment() throws Exception {
        ProtocolData.PortalItem_Style9 comment = firstComment();
        // A one-element array lets the lambda store the bundle, since a lambda may only capture
        // effectively final locals.
        Bundle[] sent = new Bundle[1];
        // The listener is keyed on the comment's ID and keeps the last bundle sent there; sent[0]
        // stays null if nothing arrives.
        ActivityTracker.getInstance().register(this, comment.commentID, b -> sent[0] = b);
        // The text between the first '(' and the last ',' is kept, so "reply(abc,2)" gives "abc";
        // with no ',' lastIndexOf gives -1 and substring throws.
        String url = comment.replyHref.substring(comment.replyHref.indexOf('(') + 1, comment.replyHref.lastIndexOf(','));
        ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, new Intent()
                .putExtra(ReplyCommentActivity.ACTION_URL, url)
                .putExtra(ReplyCommentActivity.ACTION_USERNAME, comment.userName)).setup().get();
        ((EditText) reply.findViewById(R.id.editText_content)).setText("Agreed, the letters carry it");
        // The send button is whichever child of the navigation bar isUpRightView accepts, and
        // every such child is clicked.
        ViewGroup bar = (NavigationBar) reply.findViewById(R.id.navigationBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (((NavigationBar) bar).isUpRightView(v)) {
                v.performClick();
            }
        }
        // Polls at most 500 rounds of 100 ms main-looper idling plus a 10 ms sleep, stopping early
        // once the screen is finishing.
        for (int i = 0; i < 500 && !reply.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("the screen closes after replying", reply.isFinishing());
        // The bundle's "action_data" is a Response_7001 whose first form's first item is the new
        // reply.
        ProtocolData.PortalItem_Style9_Child shown = (ProtocolData.PortalItem_Style9_Child) ((ProtocolData.Response_7001)
                sent[0].getSerializable("action_data")).formList.get(0).dataItemList.get(0);
        assertEquals("Agreed, the letters carry it", shown.content);

        // Loads the comments page again, so the reply must now show in the listing: one message,
        // with the reply first and addressed to the comment's author.
        ProtocolData.PortalItem_Style9 listed = firstComment();
        assertEquals("1", listed.msgCount);
        assertEquals("Agreed, the letters carry it", listed.childList.get(0).content);
        assertEquals(comment.userName, listed.childList.get(0).toName);
    }

    /**
     * Loads response 8001 for book 1001's comments through the cache path, and returns the first
     * item of the first form cast to the comment style.
     */
    private static ProtocolData.PortalItem_Style9 firstComment() {
        ProtocolData.Response_8001 page = new DataRequestManager().loadFromCache(RefreshType.ACT, 8001,
                UrlUtil.formatUrl(new NetWriter().append("bookid", 1001).append("id", "comments").url(8001)),
                ProtocolData.Response_8001.class);
        return (ProtocolData.PortalItem_Style9) page.formList.get(0).dataItemList.get(0);
    }
}
