/*
 * Checks that GuideActivity, started from a launcher intent while the home activity already runs,
 * forwards a notification's file extras to OpenFileActivity. It then finishes instead of running
 * the guide steps.
 */
package com.tormelin.common.guide;

import android.content.Intent;

import com.tormelin.OpenFileActivity;
import com.tormelin.home.Changdu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.launcher;
import static com.tormelin.ProgramSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A notification opens the launcher activity while the app runs: the guide hands its intent on and closes. */
@RunWith(RobolectricTestRunner.class)
public class PushIntentHandlerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void notificationWithFileOpensItWhileTheAppRuns() {
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        // Drops home's own started activities so only the guide's intent is read below.
        shadowOf(home).clearNextStartedActivities();
        // Both extras name the same book; only changdu_uri is checked on the forwarded intent.
        Intent push = launcher().putExtra("uri", "file:///sdcard/books/a.txt").putExtra("changdu_uri", "books/a.txt");
        GuideActivity guide = start(GuideActivity.class, push);
        assertTrue(guide.isFinishing());
        Intent open = shadowOf(guide).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("books/a.txt", open.getStringExtra("changdu_uri"));
    }
}
