/*
 * Credits 12 coins on the stub server and opens TransactionsActivity from a blank activity. The
 * payment list must then hold one top-up entry of +12, and the balance text must contain 12.
 * Tapping the recharge button must lead on to MoneyActivityGroup.
 */
package com.tormelin.mvp.transactions;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.slide.MoneyActivityGroup;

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

/** The month's coin transactions: the server's ledger and balance, and the way on to recharge. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void currentMonthShowsTheTopUpAndBalanceThenOpensRecharge() throws Exception {
        // The credit is made before the screen opens, so the ledger and balance the screen
        // requests already include the top-up.
        StubServer.credit(12);
        TransactionsActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        TransactionsActivity screen = ProgramSteps.follow(TransactionsActivity.class);
        ListView list = screen.findViewById(R.id.lv_payment);
        // waitFor only passes once any row has arrived; the exact count of 1 is asserted
        // afterwards.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        ProtocolData.Response_1028_Item item = (ProtocolData.Response_1028_Item) list.getAdapter().getItem(0);
        assertEquals("Top-up", item.title);
        assertEquals("+12", item.coinDesc);
        // contains is used because the balance text may wrap the number in other words.
        assertTrue(((TextView) screen.findViewById(R.id.coin_state)).getText().toString().contains("12"));
        ProgramSteps.tap(screen.findViewById(R.id.go_recharege));
        ProgramSteps.follow(MoneyActivityGroup.class);
    }
}
