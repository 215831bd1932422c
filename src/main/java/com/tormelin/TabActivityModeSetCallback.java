package com.tormelin;

/** Power-save changes for a tab page: the same as for a list page. */
public class TabActivityModeSetCallback extends ListActivityModeSetCallback {
    public TabActivityModeSetCallback(BaseTabActivity host) {
        super(host);
    }
}
