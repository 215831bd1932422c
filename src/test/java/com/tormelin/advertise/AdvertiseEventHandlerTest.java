/*
 * These tests feed advertising events into an AdvertiseEventHandler directly and check the result
 * callbacks it makes. The callbacks are recorded in order in one list, and each test compares that
 * list's toString form.
 */
package com.tormelin.advertise;

import com.tormelin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseEventHandlerTest {
    /**
     * Strings are added in call order, so toString gives the exact sequence, such as "[closing,
     * failed, complete]".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private AdvertiseEventHandler handler() {
        return new AdvertiseEventHandler(new AdvertiseEventHandler.AdvertiseCloseableResultCallback() {
            public void onAdClosing() {
                calls.add("closing");
            }

            public void onSuccess() {
                calls.add("success");
            }

            public void onComplete() {
                calls.add("complete");
            }

            public void onFailed() {
                calls.add("failed");
            }
        });
    }

    @Test
    public void noFillRewardEndsInFailedThenComplete() {
        AdvertiseEventHandler handler = handler();
        // No ad object comes back, so the test plays the skip and the no-fill error into the
        // handler itself.
        assertNull(AdvertiseFactory.getInstance().loadRewardAd(RuntimeEnvironment.getApplication(), "gift", AdPlatform.TOUTIAO, handler, true));
        handler.onAdSkipped();
        handler.onAdError(3, "no fill");
        assertEquals("[closing, failed, complete]", calls.toString());
        // The no-ad toast is posted to the main looper and exists only after the looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_ad_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchedRewardIsReportedAndConfirmed() throws Exception {
        AdvertiseEventHandler handler = handler();
        // The empty id comes first, and the list must end up as "[success]" alone, so that call
        // may add no callback.
        handler.onAdmobRequest("", "", 0);
        handler.onAdmobRequest("gds-7", "", 0);
        // The answer comes asynchronously; the test polls up to 200 times at 25 ms each, about 5
        // s, stopping at the first callback.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[success]", calls.toString());
    }
}
