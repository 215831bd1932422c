/*
 * Runs DownloadDialogActivity, DownloadManagerService and the bookshelf against the StubServer.
 * The dialog's confirm button queues a task, and the service downloads the chapter zip and drops
 * the task's row once done. Tests poll with `await` for rows, files and shelf cells because the
 * transfer does not finish within the click. Holding the StubServer class lock stops the server
 * from answering, which freezes a task before it completes so a pause or a cancel can be seen in a
 * fixed state.
 */
package com.tormelin.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.skin.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.zip.ZipFile;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {
    private Application app;
    private DownloadManagerService service;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(DownloadManagerService.class);
        // Binding an intent for DownloadManagerService now hands back this service's binder, so
        // app code that binds it talks to the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadManagerService.class),
                new ComponentName(app, DownloadManagerService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; the main looper is idled each round so
        // posted UI work also runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Rechecked after the loop, so the result is true only if the condition holds now.
        return done.getAsBoolean();
    }

    private static DownloadData row(String id) {
        // Scans all stored tasks; null means the task was never stored or has been removed.
        for (DownloadData d : DatabaseManager.getInstance().queryTasks()) {
            if (id.equals(d.getId())) {
                return d;
            }
        }
        return null;
    }

    private DownloadDialogActivity open(DownloadData data) {
        Intent intent = new Intent(app, DownloadDialogActivity.class).putExtra("code_download_data", data);
        // setup runs the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
    }

    /** A book file the server serves: a chapter's zip, under its file name (the name the code gives the saved file). */
    private static DownloadData chapterTask(String id, String name, int book, int chapter) {
        DownloadData data = new DownloadData();
        data.setId(id);
        data.setName(name);
        // The file name is also a path segment of the URL; the book and chapter ids pick the zip
        // the server returns.
        data.setUrl("http://127.0.0.1:" + StubServer.PORT + "/Service/Chapter.ashx/" + name + "?BookId=" + book + "&ChapterId=" + chapter);
        return data;
    }

    /** A finished task has left the download list and its file is whole at its path. */
    private static boolean landed(DownloadData data, String entry) {
        // A missing or half-written file makes ZipFile throw, which counts as not landed so that
        // await keeps polling.
        try (ZipFile zip = new ZipFile(data.getDefaultPath())) {
            return row(data.getId()) == null && zip.getEntry(entry) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The shelf cell of a download task or book, by its id or path; null while not shown. */
    private static View cell(BookShelfActivity shelf, String key) {
        RecyclerView list = shelf.findViewById(R.id.shelf_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each shelf cell's tag is its BookShelfItem; only cells currently laid out are
            // searched.
            BookshelfManager.BookShelfItem item = (BookshelfManager.BookShelfItem) list.getChildAt(i).getTag();
            if (key.equals(item.id) || key.equals(item.path)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void confirmDownloadsServedFileAndRecordsIt() throws Exception {
        DownloadData data = chapterTask("1001-1", "chapter1.zip", 1001, 1);
        DownloadDialogActivity dialog = open(data);
        // The message begins with the task's file name.
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("chapter1.zip"));
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(dialog.isFinishing());
        // Chapter 1's zip holds 1.txt.
        assertTrue(await(() -> landed(data, "1.txt")));
    }

    @Test
    public void shelfEditModePausesDownloadAndLeavingItResumesItToTheEnd() throws Exception {
        DownloadData data = chapterTask("1001-2", "Keeper.zip", 1001, 2);
        // SkinManager is set up before the shelf is built.
        SkinManager.init(app);
        BookShelfActivity shelf;
        // While the server's lock is held it answers nothing, so the transfer cannot end before the pause.
        synchronized (StubServer.class) {
            open(data).findViewById(R.id.confirm_btn).performClick();
            assertTrue(await(() -> row("1001-2") != null));
            BookShelfActivity s = shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
            assertTrue(await(() -> cell(s, "1001-2") != null));
            // A long press enters the shelf's manage mode, which pauses the downloads it shows.
            cell(shelf, "1001-2").performLongClick();
            // Checked while the lock is still held, so the task cannot have finished first.
            assertEquals(DownloadManagerService.STATE_PAUSED, row("1001-2").getState());
        }
        // Leaving manage mode resumes the paused task, and the server answers again now that the
        // lock is released.
        shelf.findViewById(R.id.shelf_complete_btn).performClick();
        assertTrue(await(() -> landed(data, "2.txt")));
        String path = new File(data.getDefaultPath()).getAbsolutePath();
        BookShelfActivity next = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        // Once done, a new shelf shows the saved file by its absolute path, and the task's own
        // cell is gone.
        assertTrue(await(() -> cell(next, path) != null));
        assertEquals(null, cell(next, "1001-2"));
    }

    @Test
    public void downloadCancelledBeforeItConnectsIsNotSaved() throws Exception {
        DownloadData data = chapterTask("1001-7", "Ferry.zip", 1001, 1);
        // While the server's lock is held it answers nothing, so the task is still waiting to connect.
        synchronized (StubServer.class) {
            open(data).findViewById(R.id.confirm_btn).performClick();
            assertTrue(await(() -> row("1001-7") != null));
            ((DownloadService) service.onBind(null)).cancelTask(0, "1001-7");
        }
        // The cancel came while the task was waiting on the server, so after the lock is released
        // no file appears within the five-second poll, and the row is gone.
        assertTrue(!await(() -> new File(data.getDefaultPath()).exists()));
        assertEquals(null, row("1001-7"));
    }

    @Test
    public void urlThatFailsEndsInFailedState() throws Exception {
        DownloadData data = chapterTask("9-9", "missing.zip", 9, 9);
        open(data).findViewById(R.id.confirm_btn).performClick();
        // Ids the server has no chapter for end in STATE_FAILED; the row stays in the list and no
        // file is left.
        assertTrue(await(() -> row("9-9") != null && row("9-9").getState() == DownloadManagerService.STATE_FAILED));
        assertTrue(!new File(data.getDefaultPath()).exists());
    }

    @Test
    public void dialogWithoutTaskClosesItself() {
        // With no task in the intent, the dialog shows download_data_error instead of a file name.
        DownloadDialogActivity dialog = open(null);
        assertEquals(app.getString(R.string.download_data_error), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Advances the clock by 300 ms so the dialog's delayed close can run.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(dialog.isFinishing());
    }
}
