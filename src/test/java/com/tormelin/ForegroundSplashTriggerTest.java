/*
 * Simulates the home screen coming back from the background, with a local stub server running.
 * setUp builds the home activity, stops it, and clears the record of started activities, so each
 * test sees only what the later start launches.
 */
package com.tormelin;

import android.content.Intent;

import com.tormelin.home.Changdu;
import com.tormelin.splash.ForeGroundSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen goes to the background and comes back: after more than 30 s the resume splash shows. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundSplashTriggerTest {
    private ActivityController<Changdu> home;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        home = Robolectric.buildActivity(Changdu.class).setup();
        home.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void backAfterMoreThanThirtySecondsShowsResumeSplash() {
        // The app's static lifecycle tracker is read by reflection, and its last stop time is
        // moved 31 s into the past, just beyond the 30 s limit, instead of waiting.
        Object trigger = ReflectionHelpers.getStaticField(ApplicationInit.class, "lifecycleTracker");
        ReflectionHelpers.setField(trigger, "lastStopTime", System.currentTimeMillis() - 31_000);
        home.start();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForeGroundSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backWithinThirtySecondsShowsNoSplash() {
        // Without that change, the stop in setUp happened moments ago, so starting again must
        // launch no activity.
        home.start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
