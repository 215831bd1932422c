/*
 * Takes the outcome of the sidebar page's 8001 load and writes it into the shared activity's
 * fields. Both outcomes clear waiting, and only a successful load can change the header.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayoutListener;

/** The sidebar page loaded: its title goes to the header, the waiting ends. */
public class SidebarStyleLayoutListener implements StyleLayoutListener {
    private final SidebarActivity activity;

    public SidebarStyleLayoutListener(SidebarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ProtocolData.Response_8001 response) {
        activity.waiting = false;
        // The header keeps its text when the response is null, its title is empty, or the activity
        // has no title view yet.
        if (response != null && !TextUtils.isEmpty(response.title) && activity.titleView != null) {
            activity.titleView.setText(response.title);
        }
    }

    @Override
    public void onFailed(ProtocolData.Response_8001 response) {
        activity.waiting = false;
    }
}
