package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData.Entry;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Private chat: a sent message is stored at once, confirmed by the server and shown in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class SamsDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    @Test
    public void sentMessageIsStoredAndShown() throws Exception {
        Entry ann = new Entry();
        ann.uid = "90002";
        ann.nickName = "Ann";
        SamsDetailActivity chat = Robolectric.buildActivity(SamsDetailActivity.class,
                new Intent().putExtra("message_user", ann)).setup().get();
        View root = chat.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class, null)).setText("Hello Ann");
        find(root, Button.class, chat.getString(R.string.chat_send)).performClick();

        MessageMetaDBHelper db = new MessageMetaDBHelper(String.valueOf(SessionManager.getSession().getUserId()));
        List<Entry> stored = null;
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
        assertEquals(1, stored.get(0).sendSuccess);
        assertTrue(stored.get(0).ts2 > 1);
        ListView list = (ListView) find(root, ListView.class, null);
        assertEquals("Hello Ann", ((Entry) list.getAdapter().getItem(list.getHeaderViewsCount())).msg);
    }

    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
