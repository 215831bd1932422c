package com.tormelin.bookread.text;

import android.view.View;
import android.widget.EditText;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.chat.smiley.SmileyInfo;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.loder.BatchDownloadMenuTest;
import com.tormelin.zone.style.view.StyleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Writing a comment: the book page's Comment button (its second tap) opens CommentActivity, which posts it to the
 * page; the smileys it offers. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void postedCommentShowsOnTheBookPage() throws Exception {
        Changdu home = BookStoreActivityTest.openBookPage("The Lighthouse Keeper");
        BatchDownloadMenuTest.login();
        BookStoreActivityTest.barButton(home, 2).performClick(); // the first tap scrolls to the comments
        BookStoreActivityTest.barButton(home, 2).performClick();
        CommentActivity comment = ProgramSteps.follow(CommentActivity.class);
        View submit = comment.findViewById(R.id.submit);
        assertFalse("an empty text is not sent", submit.isEnabled());

        String text = "The chart scene kept me up all night.";
        ((EditText) comment.findViewById(R.id.editText_content)).setText(text);
        ProgramSteps.tap(submit);
        ProgramSteps.waitFor(comment::isFinishing);
        // the page puts the answer's comment before its three (each row fills its text in in the background)
        StyleLayout page = BookStoreActivityTest.find(home.getWindow().getDecorView(), StyleLayout.class);
        ProtocolData.PortalForm comments = page.getResponse().formList.stream()
                .filter(f -> f.style == NdDataConst.FormStyle.COMMENT.value).findFirst().get();
        assertEquals(4, comments.dataItemList.size());
        assertEquals(text, ((ProtocolData.PortalItem_Style9) comments.dataItemList.get(0)).content);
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
