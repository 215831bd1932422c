/*
 * Robolectric tests of the web page bridges WebGameJsInterface and HzinsWebviewAndJsMutual, hosted
 * on a plain Activity and run against the stub server. A user session is built from the user info
 * response for request 1001. Without a session, paygame starts the login screen. With a session,
 * it shows a confirm dialog whose positive button starts MoneyActivityGroup. The first test also
 * calls paygame from a separate thread, as a page's script would, and then checks that aliPay with
 * an empty order shows the not-installed toast.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralmetix.app.PayOrderManager;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.R;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page's calls into the JS bridges: game pay asks for a login, then for a recharge; Alipay needs an order. */
@RunWith(RobolectricTestRunner.class)
public class WebGameJsInterfaceTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The session is held statically by SessionManager, so clearing it here keeps a login from
        // carrying into the next test.
        SessionManager.setSession(null);
    }

    @Test
    public void gamePayNeedsLoginThenRechargesAndAliPayNeedsAnOrder() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebGameJsInterface js = new WebGameJsInterface(page);
        assertTrue(js.isSupportShare());
        SessionManager.setSession(null);
        // With the session cleared, this call starts only UserLoginActivity; the same arguments
        // are used again once logged in.
        js.paygame("Dragon", "90001", "http://page", "10", "1", "cb", "svc", "10");
        assertEquals(UserLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The user info is obtained through DataRequestManager for request 1001 and turned into a
        // session. The two seconds of idling afterwards run whatever work was posted before
        // paygame is called.
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A page's script calls in on the bridge's own thread.
        Thread bridge = new Thread(() -> js.paygame("Dragon", "90001", "http://page", "10", "1", "cb", "svc", "10"));
        bridge.start();
        // join waits for the bridge thread to return, and idling the main looper then runs what
        // that thread posted, which is where the confirm dialog is read from.
        bridge.join();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message names 1000 coins, and confirming it opens MoneyActivityGroup. The
        // pay request left in PayOrderManager carries an empty phone.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1000 coins"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MoneyActivityGroup.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PayOrderManager.getInstance().payRequest.phone);

        // After an empty order string is passed to aliPay, idling the looper shows the
        // ipay_alipay_not_installed toast.
        new HzinsWebviewAndJsMutual(page).aliPay("");
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.ipay_alipay_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gamePayWithADecimalAmountGoesOnWhenConfirmed() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The account is credited 1000 coins before the session is built from the user info.
        StubServer.credit(1000);
        ProtocolData.GetUserInfoResponse info = new DataRequestManager().loadFromCache(RefreshType.ACT, 1001,
                new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class);
        SessionManager.setSession(new UserSession().update(null, info));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The amount 10.5 is passed as text on the test thread. The dialog is read without idling
        // and asks for 1000 coins, the same figure as the first test's amount of 10.
        new WebGameJsInterface(page).paygame("Dragon", "90001", "http://page", "10.5", "1", "cb", "svc", "10");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This costs 1000 coins. Pay now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MoneyActivityGroup.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
