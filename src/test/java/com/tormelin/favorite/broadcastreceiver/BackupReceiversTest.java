/*
 * Drives the history backup, history restore and chapter restore receivers through real
 * broadcasts, then checks the files and database rows they leave. Each receiver marks completion
 * with a file whose path is a static field on it, and waitForFile polls for that file. The history
 * test runs in order: save a record, back it up to XML, delete the record, then restore it from
 * that XML. The chapter test writes its own XML naming a book file and expects a bookmark at the
 * offset it gives.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.app.Application;
import android.content.Intent;

import com.tormelin.database.DatabaseManager;
import com.tormelin.db.HistoryDao;
import com.tormelin.favorite.model.FavoriteRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import app.storage.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The backup tool's broadcasts: the history goes out as XML and comes back; chapter marks come in. */
@RunWith(RobolectricTestRunner.class)
public class BackupReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Databases are app-wide singletons: none may stay bound to another test's application. */
    @Before
    @After
    public void closeDatabases() {
        DatabaseManager.closeAll();
    }

    /**
     * Checks up to 200 times, 50 ms apart, so for about ten seconds at most. Each round idles the
     * main looper so work the receiver posts there can run. If the file never appears, the test
     * fails with the path as its message.
     */
    private static void waitForFile(String path) throws Exception {
        for (int i = 0; i < 200 && !new File(path).exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(path, new File(path).exists());
    }

    @Test
    public void historyBackupWritesXmlAndRestoreReadsItBack() throws Exception {
        // The ampersand in the name checks that the backup writes it escaped as &amp; in the XML.
        String path = new File(StorageUtils.ensureStorageDir(), "Tale & Co.txt").getAbsolutePath();
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath(path);
        record.setName("Chapter 7");
        record.setProgress(55);
        HistoryDao.save(record);

        app.sendBroadcast(new Intent(app, HistoryBackupReceiver.class));
        waitForFile(HistoryBackupReceiver.successQueryPath);
        // The XML is read from the path the backup receiver publishes, the same file the restore
        // receiver later reads back.
        String xml = HistoryBackupTask.read(HistoryBackupReceiver.historyXmlPath);
        assertTrue(xml, xml.contains("Tale &amp; Co.txt</bookname><chaptername>Chapter 7</chaptername>")
                && xml.contains("<percent>55</percent>"));

        // Deleting the record, and confirming it is gone, shows that the restore and not the
        // earlier save brings back the 55 percent.
        HistoryDao.delete(path);
        assertNull(DatabaseManager.getReadingDatabase().getHistoryRecordByFile(path));
        app.sendBroadcast(new Intent(app, HistoryRestoreReceiver.class));
        waitForFile(HistoryRestoreReceiver.successAddHistoryPath);
        assertEquals(55, DatabaseManager.getReadingDatabase().getHistoryRecordByFile(path).getPercent());
    }

    @Test
    public void chapterRestoreAddsTheMarksOfTheNamedFile() throws Exception {
        File book = new File(StorageUtils.ensureStorageDir(), "Saga.txt");
        book.createNewFile();
        File xml = new File(StorageUtils.ensureStorageDir(), "chapters.xml");
        try (FileWriter w = new FileWriter(xml)) {
            // One ebook element carries the book's absolute path and one chapInfo with chapter
            // name, offset 1200 and percent "30%".
            w.write("<data><ebook path=\"" + book.getAbsolutePath() + "\"><chapInfo><chaptername>Part 2</chaptername>"
                    + "<offset>1200</offset><percent>30%</percent></chapInfo></ebook></data>");
        }
        app.sendBroadcast(new Intent(app, ChapterRestoreReceiver.class).putExtra("filePath", xml.getAbsolutePath()));
        waitForFile(ChapterRestoreReceiver.successChapterPath);
        // The bookmark is looked up by the book's absolute path and the offset 1200 taken from the
        // XML.
        assertTrue(DatabaseManager.getReadRecordDb().hasBookmark(book.getAbsolutePath(), 1200, 0));
    }
}
