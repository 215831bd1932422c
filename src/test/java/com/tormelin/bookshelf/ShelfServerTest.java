/*
 * Runs two shelf server calls against the stub server. The push toggle listener marks the view
 * selected and sets the book's pushNewChapter flag only after the server accepts. When the server
 * refuses, for an id it does not know, the listener shows the error toast and changes neither. The
 * shelf count task parses the server's answer into a count and a text, which are passed to its
 * callback.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.R;
import com.tormelin.bookread.offline.BookItem;
import com.tormelin.changdulib.parser.ndb.NdbCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the shelf asks of the server: the new-chapter push switch and the shelf book count. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static BookItem book(String id) {
        // Only the id matters to the push request; the other constructor arguments are blanks.
        return new BookItem("", id, "Book " + id, 0, 0L, "", false, (String) null, 0, null);
    }

    @Test
    public void pushToggleTurnsOnOnlyWhenTheServerAccepts() throws Exception {
        View toggle = new View(RuntimeEnvironment.getApplication());
        BookItem known = book("1001");
        // The listener gets no context; the toggle view stands in for the push switch in the book
        // details.
        PushChapterClickListener listener = new PushChapterClickListener(null, toggle, known);
        listener.onClick(toggle);
        waitFor(toggle::isSelected);
        assertTrue(known.pushNewChapter);
        // selectedState records the accepted choice as 1.
        assertEquals(1, listener.selectedState);

        View other = new View(RuntimeEnvironment.getApplication());
        // 1001 is accepted and 9999 is refused, so the same listener shows both outcomes.
        BookItem unknown = book("9999");
        new PushChapterClickListener(null, other, unknown).onClick(other);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_me_by_new_chapter_error),
                ShadowToast.getTextOfLatestToast());
        assertFalse(other.isSelected() || unknown.pushNewChapter);
    }

    @Test
    public void shelfCountIsReadFromTheServerXml() throws Exception {
        ShelfCountResult[] got = new ShelfCountResult[1];
        new ShelfCountTask(new NdbCallback<ShelfCountResult>() {
            @Override
            public void onResult(ShelfCountResult result) {
                got[0] = result;
            }
        }).execute("");
        waitFor(() -> got[0] != null);
        // The count and text come from the server's answer: 4 books, and a text equal to the app's
        // shelf count description string.
        assertEquals(4, got[0].count);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shelf_count_description), got[0].text);
    }
}
