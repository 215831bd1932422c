package com.tormelin.bookread.text;

import android.content.Intent;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.chat.smiley.SmileyInfo;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a comment: the readuserdo action of a book's comment list opens CommentActivity, which posts it; the
 * smileys it offers. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
    }

    @Test
    public void postedCommentIsListed() throws Exception {
        String list = "ndaction:readbyte(" + new NetWriter().append("bookid", 1001).append("id", "comments").url(8001) + ")";
        StyleActivity host = Robolectric.buildActivity(StyleActivity.class,
                new Intent().putExtra(StyleActivity.KEY_CODE_VISIT_URL, list)).setup().get();
        host.executeNdAction("ndaction:readuserdo(" + new NetWriter().append("bookid", 1001).url(7001) + ",12)");
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());

        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        ((EditText) comment.findViewById(R.id.editText_content)).setText("A lamp worth keeping");
        comment.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 500 && !comment.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("the screen closes after posting", comment.isFinishing());

        ProtocolData.Response_8001 page = new DataRequestManager().loadFromCache(RefreshType.ACT, 8001,
                UrlUtil.formatUrl(new NetWriter().append("bookid", 1001).append("id", "comments").url(8001)),
                ProtocolData.Response_8001.class);
        ProtocolData.PortalItem_Style9 first = (ProtocolData.PortalItem_Style9) page.formList.get(0).dataItemList.get(0);
        assertEquals("A lamp worth keeping", first.content);
    }

    @Test
    public void smileyPackFromTheImageServerAddsItsSmileys() throws Exception {
        // As at the application's start: the smileys load, fetching the pack while few are on disk.
        Smileyhelper.getInstance().loadInBackground();
        waitFor(() -> {
            SmileyInfo wave = Smileyhelper.getInstance().findSmiley("Wave");
            return wave != null && new File(wave.path).isFile();
        });
        assertEquals(4, Smileyhelper.getInstance().getSmileyList(Smileyhelper.TYPE_LOCAL).size());
    }
}
