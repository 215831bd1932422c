package com.tormelin.mvp.devices.adapter;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices list in sections: a title and the devices of each section, and the id of this
 * device.
 */
public class DeviceListData {
    public List<String> titles = new ArrayList<>();
    public List<List<ProtocolData.Response_6011_Item>> groups = new ArrayList<>();
    public String currentGuid = "";
}
