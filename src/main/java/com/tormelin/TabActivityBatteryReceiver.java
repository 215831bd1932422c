package com.tormelin;

/** Battery level of a tab page: the same as for a list page. */
public class TabActivityBatteryReceiver extends ListActivityBatteryReceiver {
    public TabActivityBatteryReceiver(BaseTabActivity host) {
        super(host);
    }
}
