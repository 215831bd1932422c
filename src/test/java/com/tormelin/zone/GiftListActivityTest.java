/*
 * Robolectric test of a book's gift list page, run against a stub server started and stopped
 * around each test. The gift records are shown in one ListView, and the navigation bar's second
 * tab switches that same list to the givers' ranking. loaded polls the list's current adapter
 * until it has entries. A second test builds the page without a book id and destroys it, and
 * passes as long as no exception is thrown.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.netprotocol.ProtocolData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** A book's gift records and its givers' ranking come from 40064 and 40021. */
@RunWith(RobolectricTestRunner.class)
public class GiftListActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static ListAdapter loaded(ListView list) {
        // list.getAdapter() is read again every round, so an adapter replaced by a tab switch is
        // picked up. After 100 rounds of 100 ms it returns the adapter even if it is still empty.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return list.getAdapter();
    }

    @Test
    public void giftRecordsAndRankingOfTheBook() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class).putExtra("bookid", "1001");
        GiftListActivity a = Robolectric.buildActivity(GiftListActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.giftList);
        ListAdapter gifts = loaded(list);
        assertEquals(3, gifts.getCount());
        // The items are Response_40064_Item objects from the server, and item 1's statInfo holds
        // the text Lantern.
        assertEquals("Lantern", ((ProtocolData.Response_40064_Item) gifts.getItem(1)).statInfo);
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getTabViews()[1].performClick();
        ListAdapter rank = loaded(list);
        // The ranking holds two givers; the first has rank 1, and the second giver's first gift
        // has num 2.
        assertEquals(2, rank.getCount());
        ProtocolData.GiftUserItem top = (ProtocolData.GiftUserItem) rank.getItem(0);
        assertEquals(90002, top.name);
        assertEquals(1, top.rank);
        assertEquals(2, ((ProtocolData.GiftUserItem) rank.getItem(1)).gifts.get(0).num);
    }

    /** Opened without a book id the page shows nothing; closing it must not crash. */
    @Test
    public void openedWithoutBookIdClosesCleanly() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class);
        // destroy follows setup directly, so onDestroy runs with whatever the missing id left
        // unset.
        Robolectric.buildActivity(GiftListActivity.class, i).setup().destroy();
    }
}
