/*
 * Tests the private chat screen against a fresh stub server, with a session made from the cached
 * user-info response. The first test sends a message and waits for the per-user message database
 * to store it as confirmed, then for the conversation list to show it. The other two open the
 * screen from an intent the push manager builds, or from the message centre. They check the
 * server's welcome and automatic answer, a vote, block, unblock and report. Views are located with
 * find, and list positions are shifted by the adapter's header count, because getItem counts
 * header rows.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sdkpush.PushMessageManager;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MessageMetaData.Entry;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Private chat: a sent message is stored at once, confirmed by the server and shown in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class SamsDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        // The same 1001 goes to the cache lookup and to NetWriter.url; the response comes from the
        // cache rather than from a request.
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    @Test
    public void sentMessageIsStoredAndShown() throws Exception {
        Entry ann = new Entry();
        ann.uid = "90002";
        ann.nickName = "Ann";
        // The partner is passed as the message_user extra, carrying only a uid and a nickname.
        SamsDetailActivity chat = Robolectric.buildActivity(SamsDetailActivity.class,
                new Intent().putExtra("message_user", ann)).setup().get();
        View root = chat.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class, null)).setText("Hello Ann");
        find(root, Button.class, chat.getString(R.string.chat_send)).performClick();

        // The database is opened under the session user's id set in setUp, so it sees the rows
        // this screen stores.
        MessageMetaDBHelper db = new MessageMetaDBHelper(String.valueOf(SessionManager.getSession().getUserId()));
        List<Entry> stored = null;
        // At most 500 rounds, each advancing the looper 100 ms and sleeping 10 ms, which is about
        // 5 s of real sleep; if the server never confirms, the assertions below fail on the last
        // read.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            stored = db.getMessage("90002", 0, 20).content.list;
            if (!stored.isEmpty() && stored.get(0).ts2 > 1) { // the server's time replaces the local sequence
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(1, stored.size());
        assertEquals("Hello Ann", stored.get(0).msg);
        // A sendSuccess of 1 marks the row as confirmed, alongside the server time checked next.
        assertEquals(1, stored.get(0).sendSuccess);
        assertTrue(stored.get(0).ts2 > 1);
        ListView list = (ListView) find(root, ListView.class, null);
        // The item at the header count is the first real row of the conversation.
        assertEquals("Hello Ann", ((Entry) list.getAdapter().getItem(list.getHeaderViewsCount())).msg);
    }

    /** A message notification opens the support conversation: the server's welcome (41006) is put in it; a
     * question gets an automatic answer, which a tap votes up (41007). */
    @Test
    public void supportConversationWelcomesAndAnswers() throws Exception {
        ProtocolData.MsgInfo info = ProtocolData.getInstance().new MsgInfo();
        info.uid = 37535164;
        info.nick = "Support";
        info.act = "ndaction:readmsg()";
        SamsDetailActivity chat = Robolectric.buildActivity(SamsDetailActivity.class,
                PushMessageManager.getInstance(RuntimeEnvironment.getApplication()).buildIntent(info)).setup().get();
        ListView list = (ListView) find(chat.findViewById(android.R.id.content), ListView.class, null);
        // Waits until at least one row beyond the headers exists, the server's welcome.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        Entry intro = (Entry) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(103, intro.msgTrans.messageType);
        assertTrue(((android.widget.TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getText()
                .toString().endsWith("\nHello, this is reader support. How can we help?\nWrite your question below."));

        View root = chat.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class, null)).setText("How do I get a refund?");
        find(root, Button.class, chat.getString(R.string.chat_send)).performClick();
        // Rows after the headers: the welcome at +0, the sent question at +1, the automatic answer
        // at +2.
        int answer = list.getHeaderViewsCount() + 2;
        waitFor(() -> list.getAdapter().getCount() > answer);
        Entry reply = (Entry) list.getAdapter().getItem(answer);
        assertEquals("Coins spent on chapters are refunded within 7 days.", reply.msgTrans.content);
        list.performItemClick(null, answer, 0);
        // The vote is read from the same reply object the adapter holds, so the click must update
        // that object in place.
        waitFor(() -> reply.msgTrans.vote == 1);
        assertTrue(((android.widget.TextView) list.getAdapter().getView(answer, null, list)).getText().toString().endsWith(" [+]"));
        // Exactly one recorded entry is expected, the up vote on the answer.
        assertEquals(List.of("r1 up"), StubServer.chatState());
    }

    /** A received message's conversation, opened from the message centre: block (41001), unblock (41002) and
     * report (41010) reach the server; the block button follows. */
    @Test
    public void blockAndReportReachTheServer() throws Exception {
        ProtocolData.MsgInfo info = ProtocolData.getInstance().new MsgInfo();
        info.uid = 90002;
        info.nick = "Ann";
        info.type = PushMessageManager.TYPE_PRIVATE_MSG;
        info.act = "ndaction:readmsg()";
        info.msg = "Hi there";
        info.ts = "2026-12-01 10:00:00";
        info.msgid = 7;
        // Storing the message through processMessage makes the message centre list it as its first
        // row.
        PushMessageManager.getInstance(RuntimeEnvironment.getApplication()).processMessage(info, false, "");
        MetaDetailActivity centre = Robolectric.buildActivity(MetaDetailActivity.class).setup().get();
        ((ListView) find(centre.findViewById(android.R.id.content), ListView.class, null)).performItemClick(null, 0, 0);
        // Tapping that row starts the chat; follow builds the started screen so it can be driven
        // here.
        SamsDetailActivity chat = ProgramSteps.follow(SamsDetailActivity.class);
        View root = chat.findViewById(android.R.id.content);
        ListView list = (ListView) find(root, ListView.class, null);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("Hi there", ((Entry) list.getAdapter().getItem(list.getHeaderViewsCount())).msgTrans.content);
        Button block = (Button) find(root, Button.class, chat.getString(R.string.chat_block));
        // Opened under the session user's id, so the blocked-user check below reads the rows the
        // chat screen writes.
        MessageMetaDBHelper db = new MessageMetaDBHelper(String.valueOf(SessionManager.getSession().getUserId()));
        block.performClick();
        // contentEquals compares the button's CharSequence text directly; the label changes once
        // the server has answered.
        waitFor(() -> chat.getString(R.string.chat_unblock).contentEquals(block.getText()));
        // After the block, the server's recorded state is exactly the blocked uid.
        assertEquals(List.of("90002"), StubServer.chatState());
        assertTrue(db.checkUserIsInBlank("90002"));
        block.performClick();
        waitFor(() -> chat.getString(R.string.chat_block).contentEquals(block.getText()));
        assertFalse(db.checkUserIsInBlank("90002"));

        find(root, Button.class, chat.getString(R.string.chat_report)).performClick();
        waitFor(() -> "report received".equals(ShadowToast.getTextOfLatestToast()));
        // After the report, the recorded state is exactly the report entry.
        assertEquals(List.of("reported 90002"), StubServer.chatState());
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type whose text equals
     * text, or null; a non-null text casts the view to TextView, so it suits only TextView kinds
     * such as Button and EditText.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
            return v;
        }
        // The instanceof test in the loop condition makes leaf views end the search of their
        // branch at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
