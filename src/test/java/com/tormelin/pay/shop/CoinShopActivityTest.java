/*
 * Sets the stub to name shop type 1 and a balance of 10, logs in from cached user info, and opens
 * the home activity so that it stores the shop type and loads the pay config. Recharge must then
 * open CoinShopActivity with three packages, the first titled 600 coins, and Alipay as the pay
 * method. Paying must start ICDPayAliActivity, which places one unpaid order at the pay stub,
 * shows the pay-failure toast, does not return RESULT_OK, and leaves the balance at 10.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.app.ICDPayAliActivity;
import com.ralmetix.protocol.base.PayConfig;
import com.ralmetix.util.AppConfigHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.PayStub;
import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coin packages reach the recharge screen from the content server (3707) when it names the coin shop for the user;
 * paying one orders at the pay server through the pay method shown, and the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void rechargeOrdersTheChosenPackageThroughThePayMethodShownAndStaysUnpaid() throws Exception {
        StubServer.shopType(1);
        StubServer.credit(10);
        // The session is built from GetUserInfoResponse as DataRequestManager returns it from its
        // cache, not from a new request.
        SessionManager.setSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT,
                1001, new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        // Recharge is opened only after home has stored shop type 1 and the pay config holds a
        // method group for the merchant. As the class comment states, which screen opens and which
        // pay method it shows depend on these.
        waitFor(() -> StorageManager2.getInstance().getInt("USER_SHOP_TYPE", 0) == 1);
        waitFor(() -> AppConfigHolder.getInstance().getMethodGroup(PayConfig.MERCHANT_ID) != null);
        RechargeNavigator.showRechargeWithToast(home, false);
        CoinShopActivity shop = ProgramSteps.follow(CoinShopActivity.class);
        RecyclerView items = shop.findViewById(R.id.coin_shop_items);
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        // The wait passes on any non-empty list, so the exact count of 3 is checked separately.
        assertEquals(3, items.getAdapter().getItemCount());
        CoinItemAdapter adapter = (CoinItemAdapter) items.getAdapter();
        assertEquals("600 coins", adapter.getSelectItems().get(0).title);
        TextView payMethod = shop.findViewById(R.id.coin_shop_pay_method);
        assertEquals("Alipay", payMethod.getText().toString());

        // Pays with the package and method selected by default. The pay stub must then record one
        // order with channel 3 and amount 5.
        shop.findViewById(R.id.coin_shop_pay).performClick();
        ICDPayAliActivity pay = ProgramSteps.follow(ICDPayAliActivity.class);
        // The pay activity finishes itself after the failed payment; orders, toast and result code
        // are read only once it has.
        waitFor(() -> pay.isFinishing());
        List<Map<String, String>> orders = PayStub.orders();
        assertEquals(1, orders.size());
        assertEquals("3", orders.get(0).get("channel"));
        assertEquals("5", orders.get(0).get("amount"));
        assertEquals("unpaid", orders.get(0).get("state"));
        assertEquals(pay.getString(com.ralmetix.android.lib.R.string.ipay_alipay_pay_fail), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Re-reading the cached user info shows the balance still at the 10 credited above, so
        // nothing was charged.
        assertEquals(10, new DataRequestManager().loadFromCache(RefreshType.ACT, 1001, new NetWriter().url(1001),
                ProtocolData.GetUserInfoResponse.class).money);
    }
}
