/*
 * Toggles the feedback screen's send button from the page load result: it is enabled when the 8001
 * response loads and disabled when loading fails. The button is looked up in the activity's root
 * view on each call.
 */
package com.tormelin.bookread.feedback;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleListener;

/** Sending feedback becomes possible once the feedback page has loaded. */
public class HeadAdClickListener implements StyleListener {
    private final ReadFeedbackActivity activity;

    public HeadAdClickListener(ReadFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ProtocolData.Response_8001 response) {
        activity.getRootView().findViewById(R.id.send_btn).setEnabled(true);
    }

    @Override
    public void onFailed(ProtocolData.Response_8001 response) {
        activity.getRootView().findViewById(R.id.send_btn).setEnabled(false);
    }
}
