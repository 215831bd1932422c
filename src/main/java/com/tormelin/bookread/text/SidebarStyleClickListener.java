/*
 * On a click of a sidebar item with a url, puts the activity into waiting through
 * SidebarActivity.setWaiting, stamps the click time and launches the url's action.
 * SidebarStyleLayoutListener sets the activity's waiting field back to false when the page loads
 * or fails.
 */
package com.tormelin.bookread.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.ndaction.ActionLauncher;
import com.tormelin.zone.style.view.OnStyleClickListener;

/** An item of the sidebar page runs its action; the screen waits until it returns. */
public class SidebarStyleClickListener implements OnStyleClickListener {
    private final SidebarActivity activity;

    public SidebarStyleClickListener(SidebarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleClick(NdDataConst.FormStyle type, String url, View view, Bundle params) {
        // An empty url does nothing: no waiting starts, no time is stamped and no action runs.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SidebarActivity.setWaiting(activity, true);
        activity.timestamp = System.currentTimeMillis();
        ActionLauncher.launch(activity, url, null, params, null);
    }
}
