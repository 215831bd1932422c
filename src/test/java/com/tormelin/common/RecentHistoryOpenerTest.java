package com.tormelin.common;

import android.content.Intent;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.home.Changdu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static com.tormelin.ProgramSteps.tapTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's "recent" tab reopens the last book read, as the reading history holds it. */
@RunWith(RobolectricTestRunner.class)
public class RecentHistoryOpenerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void recentTabReopensLastReadBookWhereItWasLeft() throws Exception {
        ProgramSteps.returningUser();
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        File book = new File(StorageUtils.basePath + StorageUtils.getSubDirName(), "Salt and Starlight.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "Chapter 1\nThe tide came in.".getBytes("UTF-8"));
        DownloadData.DownloadTaskRecord record = new DownloadData.DownloadTaskRecord();
        record.setLocalPath(book.getAbsolutePath());
        record.setFileName("Chapter 1");
        record.setDisplayName("Chapter 1");
        record.setDownloadedBytes(12);
        DatabaseManager.getInstance().saveHistory(record);
        shadowOf(home).clearNextStartedActivities();
        tapTab(home, R.id.changdu_tab_last_read);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(book.getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals(12, reader.getLongExtra("location", -1));
    }
}
