/*
 * Writes one history record and one bookmark for the same file, then opens the favourites screen
 * and checks its visible text on both tabs. The dump helper flattens the visible view tree into
 * one string of bracketed TextView texts and ListView row counts. The assertions then match
 * substrings of that string, and a failure prints the whole dump as its message.
 */
package com.tormelin.favorite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.database.DatabaseManager;
import com.tormelin.db.HistoryDao;
import com.tormelin.favorite.model.FavoriteRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.item.ItemData;
import app.storage.StorageUtils;

import static org.junit.Assert.assertTrue;

/** History and bookmarks written the way the readers write them, listed on the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
    }

    @Test
    public void listsReadHistoryAndBookmarks() throws Exception {
        // The file sits in the app's storage directory; the screen is expected to show its name
        // without the ".txt" ending.
        String path = new File(StorageUtils.ensureStorageDir(), "Tale.txt").getAbsolutePath();
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath(path);
        record.setName("Chapter 3");
        record.setChapterIndex(2);
        record.setProgress(40);
        HistoryDao.save(record);
        ItemData mark = new ItemData();
        mark.setAuthor(path);
        mark.setHint("Chapter 3");
        mark.setIndex(2);
        mark.setLabel("It was a dark night");
        assertTrue(DatabaseManager.getReadRecordDb().insertBookmark(mark));

        // The databases are closed after writing and before the screen starts, so the screen sees
        // only what was stored in them.
        DatabaseManager.closeAll();

        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The first tab is checked first: one list row whose texts include "Tale" and a TextView
        // whose own text is "[40%]", from progress 40.
        assertTrue(dump(root), dump(root).contains("{list 1}") && dump(root).contains("[Tale][[40%]]"));
        // The tab bar is reached as the first child of the content root's first child; its second
        // child is the other tab, which lists the bookmark.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Idling the main looper runs any tasks queued by the tab click before the tree is dumped
        // again.
        ShadowLooper.idleMainLooper();
        assertTrue(dump(root), dump(root).contains("{list 1}") && dump(root).contains("[Tale]"));
    }

    /**
     * Drops a view that is not VISIBLE together with its whole subtree, so hidden tabs add
     * nothing. Example: a visible layout holding a TextView "Tale" and a gone TextView "x" gives
     * "[Tale]".
     */
    static String dump(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ListView) b.append("{list ").append(((ListView) v).getCount()).append('}');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
