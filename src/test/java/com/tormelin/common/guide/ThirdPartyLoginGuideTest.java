/*
 * Runs two sign-in steps of the guide on a device without sign-in services, driving each step
 * directly with the guide's own finishListener. The login controller's login tap fails with a
 * toast, and in both steps the next button leads on to the splash screen.
 */
package com.tormelin.common.guide;

import android.view.View;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.launcher;
import static com.tormelin.ProgramSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in guide steps on a device without sign-in services: login fails with a notice, skip goes on. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginGuideTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unavailableSignInLeavesSkipToSplash() {
        GuideActivity guide = start(GuideActivity.class, launcher());
        // Agreeing comes first; the activities it started are then cleared, so next() reads only
        // what the sign-in steps start.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // finishListener is a private field, read by reflection so the steps report to the same
        // listener the guide uses.
        GuideFinishListener listener = ReflectionHelpers.getField(guide, "finishListener");
        new FacebookLoginController(guide, listener).start(null);
        ProgramSteps.tap(guide.findViewById(R.id.login));
        // Runs the posted work that shows the failure toast.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(guide.getString(R.string.grant_failed)));
        ProgramSteps.tap(guide.findViewById(R.id.next));
        assertEquals(SplashActivity.class.getName(), next());
        // Advances the main looper's clock by 2.1 seconds so tasks delayed within that span run
        // before the second step starts.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        new ThirdPartyLoginGuide(guide, listener).start(null);
        // With no platform to offer, the platform row is hidden and only next remains.
        assertEquals(View.GONE, guide.findViewById(R.id.platform).getVisibility());
        ProgramSteps.tap(guide.findViewById(R.id.next));
        assertEquals(SplashActivity.class.getName(), next());
    }
}
