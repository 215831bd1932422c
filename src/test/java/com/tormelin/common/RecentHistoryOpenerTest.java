/*
 * Tests the opener of the most recent reading history entry. A saved record for a local text file
 * makes the home screen's recent tab start a reader with the file's path and saved position. A
 * record whose download url ends with the real-voice suffix starts the audio player from a
 * settings screen and leaves that screen not waiting. The stub server is started before and
 * stopped after each test.
 */
package com.tormelin.common;

import android.content.Intent;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.home.Changdu;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.setting.SettingAll;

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
import static org.junit.Assert.assertFalse;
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
        // The returning user is set up before the home screen is built.
        ProgramSteps.returningUser();
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        File book = new File(StorageUtils.basePath + StorageUtils.getSubDirName(), "Salt and Starlight.txt");
        // Creates the storage subdirectory if it is missing, without checking the result.
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "Chapter 1\nThe tide came in.".getBytes("UTF-8"));
        DownloadData.DownloadTaskRecord record = new DownloadData.DownloadTaskRecord();
        record.setLocalPath(book.getAbsolutePath());
        record.setFileName("Chapter 1");
        record.setDisplayName("Chapter 1");
        // The saved 12 should come back as the reader's location extra; the -1 default below would
        // show that the extra was missing.
        record.setDownloadedBytes(12);
        DatabaseManager.getInstance().saveHistory(record);
        // Clears what the home screen started while starting up, so the next started activity is
        // the one the tab opens.
        shadowOf(home).clearNextStartedActivities();
        tapTab(home, R.id.changdu_tab_last_read);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(book.getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals(12, reader.getLongExtra("location", -1));
    }

    @Test
    public void reopeningAnAudioBookFromAScreenLeavesNoWaitingDialog() throws Exception {
        // The home screen hands its shown page to the opener; the page shows the waiting dialog.
        SettingAll screen = Robolectric.buildActivity(SettingAll.class).setup().get();
        DownloadData.DownloadTaskRecord record = new DownloadData.DownloadTaskRecord();
        // Only the path is recorded; no audio file is written.
        record.setLocalPath(new File(StorageUtils.basePath + StorageUtils.getSubDirName(), "Harbour Voices.mp3").getAbsolutePath());
        record.setFileName("Harbour Voices");
        record.setDisplayName("Harbour Voices");
        // The url points at the local stub server and ends with the real-voice suffix.
        record.setDownloadUrl("http://127.0.0.1:" + StubServer.PORT + "/web/harbour" + RealVoiceActivity.REAL_VOICE_URL_SUFFIX);
        DatabaseManager.getInstance().saveHistory(record);
        // The opener is given the settings screen and null, and is opened directly rather than
        // through a tab.
        new RecentHistoryOpener(screen, null).open();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(RealVoiceActivity.class.getName(), player.getComponent().getClassName());
        assertFalse(screen.isWaiting());
    }
}
