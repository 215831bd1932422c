/*
 * These tests cover the ad loader against the stub server, where no ad platform fills. The first
 * asks for two banner units and checks that only the last failure reaches the listener, the list
 * is kept and nothing is added to the screen. The other two check the two splash screens with no
 * ad: the start splash goes on to the home screen, and the resume splash finishes only when its
 * time runs out. AdvertiseLoader.loaders, keyed by the splash's hashCode, shows whether the screen
 * started a load.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.tormelin.home.Changdu;
import com.tormelin.splash.ForeGroundSplashActivity;
import com.tormelin.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseLoaderTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The unit only needs its platform, format and id filled in for these tests.
     */
    private static AdvertiseLoader.AdvertiseUnit unit(AdPlatform platform, AdFormat format, String id) {
        AdvertiseLoader.AdvertiseUnit u = new AdvertiseLoader.AdvertiseUnit();
        u.adSdkType = platform;
        u.adType = format;
        u.gdsId = id;
        return u;
    }

    @Test
    public void unitsFallBackInOrderAndNoFillLeavesScreenWithoutAd() {
        // The container sits in a live activity's window, so any ad view put into it would show up
        // as a child.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A growable ArrayList is used because removing from the fixed-size list of Arrays.asList
        // would throw; the size check below then shows no unit was dropped.
        List<AdvertiseLoader.AdvertiseUnit> units = new ArrayList<>(Arrays.asList(
                unit(AdPlatform.BAIDU, AdFormat.BANNER, "bd-1"), unit(AdPlatform.TOUTIAO, AdFormat.BANNER, "tt-1")));
        assertTrue(AdvertiseLoader.isAnySupported(units));
        List<AdvertiseError> errors = new ArrayList<>();
        AdvertiseLoader.requestAdvertise(container, units, null, 600, new AdvertiseListener() {
            public void onConfigured(AdPlatform p, AdFormat f, String appId, String unitId) {
            }

            public void onError(AdvertiseError error) {
                errors.add(error);
            }

            public void onAdvertiseReady(AdvertiseBase ad) {
            }
        });
        // Five seconds of clock are advanced so that any timed steps of the fallback run before
        // the checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        StringBuilder ids = new StringBuilder();
        for (AdvertiseError e : errors) {
            ids.append(e.adUnitId).append(' ');
        }
        // The first unit's failure only moves on to the next; the caller hears the last one, once.
        assertEquals("tt-1 ", ids.toString());
        assertEquals(2, units.size());
        // No fill means nothing was added to the container, and the host activity is left open.
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startSplashGetsNoFillAndGoesStraightToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is polled up to 80 times at 25 ms, about 2 s, until it finishes.
        for (int i = 0; i < 80 && !splash.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The load must have been registered under this splash's hashCode, so the quick hand-over
        // did not skip the ad request.
        assertTrue(AdvertiseLoader.loaders.get(splash.hashCode()) != null);
        assertEquals(Changdu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resumeSplashGetsNoFillAndHandsOverAtTimeout() throws Exception {
        ForeGroundSplashActivity splash = Robolectric.buildActivity(ForeGroundSplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForeGroundSplashActivity.class)).setup().get();
        // The loader registers asynchronously; the test waits up to 40 × 25 ms, about 1 s, for the
        // entry to appear.
        for (int i = 0; i < 40 && AdvertiseLoader.loaders.get(splash.hashCode()) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(AdvertiseLoader.loaders.get(splash.hashCode()) != null);
        assertFalse(splash.isFinishing());
        // The screen is still open after its load started; it must finish within the 7 s the clock
        // now advances.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }
}
