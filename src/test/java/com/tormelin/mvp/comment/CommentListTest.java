/*
 * Opens the user's comment list with a session built from the cached user-info response, then
 * works through it. The steps are the first page, the next page through the footer, an up-vote and
 * its undo, and a deletion by long press. Each change is checked twice: in row text built by the
 * adapter, and in the 6661 response cached by DataRequestManager, which stored reads back. The
 * stub server is stopped and started again before each test.
 */
package com.tormelin.mvp.comment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.MyCommentActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** The drawer's Comments screen (CommentPresenter): pages from the server, an up-vote and a deletion reach it. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        // The session is built from the 1001 user-info response already held in
        // DataRequestManager's cache.
        SessionManager.setSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT,
                1001, new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
    }

    private static String row(ListView list, int i) {
        // A fresh row view is built through the adapter each time, so its text can be read whether
        // or not the row is on screen.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private static ProtocolData.DataItemList stored(int i) {
        // Reads the cached 6661 response for a request with ps=9 and returns item i of its first
        // comment list.
        return new DataRequestManager().loadFromCache(RefreshType.ACT, 6661, new NetWriter().append("ps", 9).url(6661),
                ProtocolData.Response_6799.class).commentDataList.get(0).dataItemList.get(i);
    }

    @Test
    public void ownCommentsPageVoteAndDelete() throws Exception {
        // as Changdu's drawer entry opens it
        MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class,
                new Intent().putExtra("track_position", 20030700L)).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Three rows are two comments plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 3); // a page of two, and the footer
        assertEquals("3", screen.getTitle().toString());
        assertEquals("Guest: Ending came too soon. (0)", row(list, 0));

        // Position 2 is the footer; clicking it loads the next page, which adds one comment, so
        // the list has 4 rows.
        list.performItemClick(null, 2, 0);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Guest: The harbour chapters smell of salt. (0)", row(list, 2));

        list.performItemClick(null, 1, 0);
        // After the vote the row's count shows with a marker character in front of it, and the
        // count is now 2.
        waitFor(() -> row(list, 1).endsWith("(\u26652)"));
        // The vote also reaches the cache: the count is 2 and the guest's id is in supportList.
        assertEquals("2", stored(1).upCount);
        assertEquals("guest90001", stored(1).supportList);
        // A second click on the same row takes the vote back, so the count drops to 1 and
        // hasUpVote to 0.
        list.performItemClick(null, 1, 0);
        waitFor(() -> row(list, 1).endsWith("(1)"));
        assertEquals(0, stored(1).hasUpVote);

        // The long-click listener is called directly for row 0. The deletion drops the list to 3
        // rows, and the comment that was second moves to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("comment deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Guest: Folded every page twice. (1)", row(list, 0));
        assertEquals("Folded every page twice.", stored(0).content);
    }
}
