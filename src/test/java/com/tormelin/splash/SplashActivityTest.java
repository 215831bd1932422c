/*
 * Robolectric test of the splash screen's timeout, using a socket bound on the stub server's port
 * that accepts connections but never replies. Looper time is advanced 2900 ms with the splash
 * still open, then 200 ms more. By then the splash must have finished and started the home screen
 * with the gender extra it was given. This places the limit between 2.9 s and 3.1 s of looper
 * time.
 */
package com.tormelin.splash;

import android.content.Intent;

import com.tormelin.common.guide.GenderSelector;
import com.tormelin.home.Changdu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash waits at most 3 s for the server's ad answer, then hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void serverSilentForThreeSecondsHandsOverToHome() throws Exception {
        // A server that takes the request and never answers.
        try (ServerSocket silent = new ServerSocket(StubServer.PORT, 50, InetAddress.getLoopbackAddress())) {
            // The socket is bound to loopback with a backlog of 50, so connections are queued
            // while no answer comes. The try block closes it when the test ends.
            SplashActivity splash = start(SplashActivity.class,
                    new Intent().putExtra(GenderSelector.FIRST_SELECT_GENDER_KEY, GenderSelector.GENDER_FEMALE));
            ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
            assertFalse(splash.isFinishing());
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(splash.isFinishing());
            Intent home = shadowOf(splash).getNextStartedActivity();
            assertEquals(Changdu.class.getName(), home.getComponent().getClassName());
            assertEquals(GenderSelector.GENDER_FEMALE, home.getIntExtra(GenderSelector.FIRST_SELECT_GENDER_KEY, -1));
        }
    }
}
