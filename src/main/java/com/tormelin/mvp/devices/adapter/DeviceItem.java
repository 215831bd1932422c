/*
 * Wraps either a section title or one device reply item so both can sit in one flat list. A title
 * entry has a null device, and a device entry keeps the empty title, which is how
 * DeviceListAdapter tells them apart.
 */
package com.tormelin.mvp.devices.adapter;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class DeviceItem {
    /**
     * Both titles are read from string resources once, when the class is first loaded.
     */
    public static String activeTitle = ResourceUtil.getString(R.string.active_devices);
    public static String recognizedTitle = ResourceUtil.getString(R.string.recognized_devices);

    public ProtocolData.Response_6011_Item device;
    public String title = "";

    public DeviceItem(String title) {
        this.title = title;
    }

    public DeviceItem(ProtocolData.Response_6011_Item device) {
        this.device = device;
    }

    /**
     * The active title always comes first, then unblocked devices in reply order, then the
     * recognized title just before the first blocked device. For example, A unblocked, B blocked
     * and C unblocked give: active title, A, C, recognized title, B. An empty list gives just the
     * active title.
     */
    public static ArrayList<DeviceItem> buildItems(ArrayList<ProtocolData.Response_6011_Item> deviceArrayList) {
        ArrayList<DeviceItem> deviceItems = new ArrayList<>();
        deviceItems.add(new DeviceItem(DeviceItem.activeTitle));
        for (ProtocolData.Response_6011_Item item : deviceArrayList) {
            if (!item.isBlock) {
                deviceItems.add(new DeviceItem(item));
            }
        }
        boolean hasBlockTitle = false;
        for (ProtocolData.Response_6011_Item item : deviceArrayList) {
            if (item.isBlock) {
                if (!hasBlockTitle) {
                    hasBlockTitle = true;
                    deviceItems.add(new DeviceItem(DeviceItem.recognizedTitle));
                }
                deviceItems.add(new DeviceItem(item));
            }
        }
        return deviceItems;
    }
}
