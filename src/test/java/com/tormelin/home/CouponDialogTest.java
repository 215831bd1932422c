package com.tormelin.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.tormelin.CouponInfo;
import com.tormelin.ProgramSteps;
import com.tormelin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** The home screen asks the server for new coupons once the user is known and shows them in a popup. */
@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A new process: no popup state from an earlier test.
        CouponDialog.setEnabled(false);
        ReflectionHelpers.setStaticField(CouponDialog.class, "dataLoaded", false);
        ReflectionHelpers.setStaticField(CouponDialog.class, "coupons", null);
        ReflectionHelpers.setStaticField(CouponDialog.class, "dialog", null);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static Dialog couponPopup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.coupon_lv) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void newCouponsShowInPopupOnce() throws Exception {
        ActivityController<Changdu> home = Robolectric.buildActivity(Changdu.class).setup();
        // Start-up goes on once the terms dialog is agreed to; the home screen has the focus again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        home.windowFocusChanged(true);
        waitFor(() -> couponPopup() != null);
        Dialog popup = couponPopup();
        ListView list = popup.findViewById(R.id.coupon_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Welcome coupon", ((CouponInfo) list.getAdapter().getItem(0)).name);
        ProgramSteps.tap(popup.findViewById(R.id.advert_close));
        // The highest id shown is kept, so the same coupon does not show again.
        assertEquals(7, popup.getContext().getSharedPreferences("coupon_dialog", 0).getLong("max_id", 0));
    }
}
