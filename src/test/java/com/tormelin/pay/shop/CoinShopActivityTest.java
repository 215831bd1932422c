package com.tormelin.pay.shop;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** The coin packages reach the recharge screen from the content server (3707) when it names the coin shop for the user. */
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
    public void rechargeOpensTheServersCoinPackagesWithItsDefaultChosen() throws Exception {
        StubServer.shopType(1);
        SessionManager.setSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT,
                1001, new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
        Changdu home = Robolectric.buildActivity(Changdu.class).setup().get();
        waitFor(() -> StorageManager2.getInstance().getInt("USER_SHOP_TYPE", 0) == 1);
        RechargeNavigator.showRechargeWithToast(home, false);
        CoinShopActivity shop = ProgramSteps.follow(CoinShopActivity.class);
        RecyclerView items = shop.findViewById(R.id.coin_shop_items);
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        assertEquals(3, items.getAdapter().getItemCount());
        CoinItemAdapter adapter = (CoinItemAdapter) items.getAdapter();
        assertEquals("600 coins", adapter.getSelectItems().get(0).title);
        assertEquals("", ((TextView) shop.findViewById(R.id.coin_shop_pay_method)).getText().toString());
    }
}
