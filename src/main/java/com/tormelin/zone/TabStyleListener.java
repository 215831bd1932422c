package com.tormelin.zone;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * Ends the store's waiting state when a tab page has loaded or failed.
 */
public class TabStyleListener implements SuperStyleView.StyleListener {
    private final BookStoreActivity activity;

    public TabStyleListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ProtocolData.Response_8001 response) {
        activity.hideWaiting();
    }

    @Override
    public void onFailed(ProtocolData.Response_8001 response) {
        activity.hideWaiting();
    }
}
