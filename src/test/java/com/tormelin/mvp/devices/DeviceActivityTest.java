/*
 * Opens Settings, taps its fifth row to reach the device screen, and checks the device list built
 * from the stub server's 6011 response. The list mixes section title rows and device rows: five
 * rows at first, two titles and three devices. Signing out the tablet removes its row and leaves
 * two devices in the cache. Unblocking the phone empties the recognized section, which then
 * disappears. Each change is checked both in rows built by the adapter and in the cached 6011
 * response that stored reads.
 */
package com.tormelin.mvp.devices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingAll;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Settings, Devices: the account's devices from the server; one is signed out, a blocked one let in again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.stop();
        StubServer.start();
        SessionManager.setSession(new UserSession().update(null, new DataRequestManager().loadFromCache(RefreshType.ACT,
                1001, new NetWriter().url(1001), ProtocolData.GetUserInfoResponse.class)));
    }

    /**
     * Reads the cached 6011 response; its items are the account's devices as last stored.
     */
    private static List<ProtocolData.Response_6011_Item> stored() {
        return new DataRequestManager().loadFromCache(RefreshType.ACT, 6011, new NetWriter().url(6011),
                ProtocolData.Response_6011.class).items;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row at that position as the screen lays it out. */
    private static View row(ListView list, int position) {
        // Idling 100 ms lets the list lay itself out again after a change before its children are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // ListView has children only for rows on screen, so the position is turned into a child
        // index by subtracting the first visible position. Example: position 3 with first visible
        // 0 gives child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void devicesAreListedSignedOutAndUnblocked() throws Exception {
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Row 4 of the settings list, passed as both position and id, opens the device screen.
        rows.performItemClick(null, 4, 4);
        DeviceActivity screen = ProgramSteps.follow(DeviceActivity.class);
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 5); // active: tablet, this one; recognized: the blocked phone
        // Row 0 is the active section's title, so the tablet is row 1 and this device is row 2,
        // whose sign-out control is hidden.
        View tablet = list.getAdapter().getView(1, null, list);
        assertEquals("Reading tablet", text(tablet, R.id.name));
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.logout).getVisibility());
        assertEquals(screen.getString(R.string.recognized_devices), text(list.getAdapter().getView(3, null, list), R.id.title));

        // Taps go to views actually on screen, taken through row(). The views built by getView in
        // this test are only read for their text.
        ProgramSteps.tap(row(list, 1).findViewById(R.id.logout));
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Signing out the tablet leaves two of the three devices in the cache.
        assertEquals(2, stored().size());

        View phone = list.getAdapter().getView(3, null, list);
        assertEquals("iPhone Device", text(phone, R.id.name));
        assertEquals(screen.getString(R.string.un_block), text(phone, R.id.block));
        ProgramSteps.tap(row(list, 3).findViewById(R.id.block));
        // Row 2 then offers to block again, as the rest of the list closes up.
        waitFor(() -> list.getAdapter().getCount() == 3); // the empty recognized section is gone
        assertEquals(screen.getString(R.string.to_block), text(list.getAdapter().getView(2, null, list), R.id.block));
        assertFalse(stored().get(0).isBlock);
    }
}
