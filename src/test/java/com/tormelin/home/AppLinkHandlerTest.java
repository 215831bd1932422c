/*
 * Runs a local stub server around the test and plays a fresh start opened by a view intent
 * carrying an openwith link. The guide activity must store the link in preferences under the
 * handler's key. The test then clicks through the guide's dialog and a choice, follows on to the
 * splash screen and the home screen, and waits until book 1002 is saved. The stored link must then
 * read as an empty string.
 */
package com.tormelin.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tormelin.R;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.setting.AppSettings;
import com.tormelin.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.storage.StorageUtils;
import stubserver.StubServer;

import static com.tormelin.ProgramSteps.follow;
import static com.tormelin.ProgramSteps.launcher;
import static com.tormelin.ProgramSteps.start;
import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** A link that opens the app: the guide stores it, the home screen acts on it. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkHandlerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** An openwith link with a book id, on a fresh install: the book is put on the shelf once home is reached. */
    @Test
    public void openwithLinkOnColdStartAddsTheBook() throws Exception {
        String link = "https://read.example/openwith?bookid=1002";
        // The launcher intent gets a VIEW action and the link as its data, as when a link opens
        // the app.
        Intent view = launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        GuideActivity guide = start(GuideActivity.class, view);
        SharedPreferences prefs = AppSettings.getPreferences(AppLinkHandler.APPLINK_DATA_KEY);
        assertEquals(link, prefs.getString(AppLinkHandler.URI_KEY, ""));
        // The latest dialog's second button and the guide's "woman" choice move the guide on to
        // the splash screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        guide.findViewById(R.id.woman).performClick();
        SplashActivity splash = follow(SplashActivity.class);
        // The splash screen must finish before the home screen is followed.
        waitFor(splash::isFinishing);
        follow(Changdu.class);
        // Polled because saving the book for id 1002 can finish some time after the home screen is
        // reached.
        waitFor(() -> BookSaver.containsBook(StorageUtils.basePath + StorageUtils.getSubDirName(), "1002", "5"));
        assertEquals("", prefs.getString(AppLinkHandler.URI_KEY, ""));
    }
}
