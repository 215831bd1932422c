package com.tormelin;

/** Power-save settings of a tab page: the same as for a list page. */
public class TabActivityPowerHandler extends ListActivityPowerHandler {
    public TabActivityPowerHandler(BaseTabActivity host) {
        super(host);
    }
}
