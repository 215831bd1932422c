/*
 * Fetches online chapters of book 1001 through ChapterManager against a freshly restarted stub
 * server. A free chapter comes back with error code 0 and a local file holding the chapter's text;
 * a charged, unpaid chapter gives no path and error code 1.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;

import com.tormelin.content.model.ChapterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** The image reader's online chapter: fetched from the catalogue to a local file; a charged unpaid one gives an error code. */
@RunWith(RobolectricTestRunner.class)
public class ChapterManagerTest {
    @Test
    public void fetchesFreeChapterAndRefusesUnpaid() throws Exception {
        // The restart resets the server's paid state, so the second chapter is still unpaid.
        StubServer.stop();
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterManager manager = ChapterManager.create("1001", "The Lighthouse Keeper", "1", "");
        ChapterResult free = manager.getChapter(activity, 1, false, true, false, false, true, false, null);
        assertEquals(0, free.errorCode);
        // The file is read as UTF-8 and only a fragment of its text is matched.
        assertTrue(new String(Files.readAllBytes(new File(free.filePath).toPath()), "UTF-8").contains("dry, though the sea"));
        // By this point the catalogue has been loaded and holds three chapters.
        assertEquals(3, manager.getChapters().length);
        ChapterResult charged = manager.getChapter(activity, 2, false, true, false, false, true, false, null);
        assertNull(charged.filePath);
        assertEquals(1, charged.errorCode);
    }
}
