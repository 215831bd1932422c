/*
 * Passes a tapped head ad image's link to the head ad form, which runs it as an action from the
 * tapped view.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleHeadAdView;

/**
 * Runs the action of the head ad image tapped.
 */
public class HeadAdClickListener implements StyleHeadAdView.OnImageClickListener {
    private final HeadAdFormView formView;

    public HeadAdClickListener(HeadAdFormView formView, ProtocolData.PortalItem_Style18 item) {
        this.formView = formView;
    }

    @Override
    public void onImageClick(View view, String href) {
        // The link comes from the ad view with each tap.
        formView.performAction(view, href);
    }
}
