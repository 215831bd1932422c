package com.tormelin;

import com.tormelin.setting.settingservice.ModeSetCallback;

/** Connection of a tab page to the power-save service, as for a list page. */
public class TabActivityServiceConnection extends ListActivityServiceConnection {
    private final BaseTabActivity host;

    public TabActivityServiceConnection(BaseTabActivity host) {
        super(null);
        this.host = host;
    }

    @Override
    protected ModeSetCallback observer() {
        return host.modeSetObserver;
    }
}
