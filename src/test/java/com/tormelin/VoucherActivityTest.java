/*
 * Each test starts the stub server and stops it afterwards. It opens the coupon picker from a bare
 * host activity, waits until the server's coupons fill the list, checks the first one's name, taps
 * confirm and reads the result the picker hands back.
 */
package com.tormelin;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupon picker of a recharge: the server's coupons, the best usable one chosen and handed back. */
@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void usableCouponIsChosenAndReturned() throws Exception {
        // The plain activity only serves as the caller; the picker's intent is recorded on it, and
        // follow checks that intent's class before launching it.
        VoucherActivity.startWithParams(Robolectric.buildActivity(Activity.class).setup().get(), 3, 100, 0, 0L);
        VoucherActivity picker = ProgramSteps.follow(VoucherActivity.class);
        ListView list = picker.findViewById(R.id.voucher_body_lv);
        // The list fills only after the server's answer arrives, so the main looper is run until
        // the adapter holds a row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Welcome coupon", ((CouponInfo) list.getAdapter().getItem(0)).name);
        ProgramSteps.tap(picker.findViewById(R.id.voucher_bottom_confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // An absent extra reads as 0, so a picker that did not hand back its code fails here.
        assertEquals(7, shadowOf(picker).getResultIntent().getIntExtra(VoucherActivity.EXTRA_RESULT_CODE, 0));
    }
}
