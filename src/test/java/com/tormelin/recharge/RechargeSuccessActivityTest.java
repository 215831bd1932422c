/*
 * Opens RechargeSuccessActivity for an amount of 30 and waits until the banner's tag holds the
 * store link that the server gave for that amount. Clicking the banner must start StyleActivity
 * with that same link as code_visit_url, and the continue button must finish the screen.
 */
package com.tormelin.recharge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.style.StyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a recharge: the server's banner for the amount paid links on into the store. */
@RunWith(RobolectricTestRunner.class)
public class RechargeSuccessActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void bannerForTheAmountOpensItsStorePage() throws Exception {
        AppUtil.openRechargeSuccess(Robolectric.buildActivity(Activity.class).setup().get(), "30");
        RechargeSuccessActivity done = ProgramSteps.follow(RechargeSuccessActivity.class);
        View banner = done.findViewById(R.id.img);
        // The tag is set only once the banner data has arrived, so it also serves as the load
        // signal.
        waitFor(() -> banner.getTag() != null);
        // The tag text is passed as the failure message, so a failed check shows the link that was
        // received.
        assertTrue(banner.getTag().toString(), banner.getTag().toString().contains("id=rank"));
        banner.performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), next.getComponent().getClassName());
        // The link is passed on unchanged: the extra must equal the tag itself, not a rebuilt URL.
        assertEquals(banner.getTag(), next.getStringExtra("code_visit_url"));
        done.findViewById(R.id.tv_continue).performClick();
        assertTrue(done.isFinishing());
    }
}
