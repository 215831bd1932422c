/*
 * Connects UnlockController events to its PayInfoView. An unlock with batch status 3 registers a
 * BatchBuyCallback and opens the charge URL, so the batch info opens after payment; other unlocks
 * open the info at once. A finished payment redraws the page, and check changes are ignored.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.netprotocol.ProtocolData;
import com.ralmetix.app.PayManager;

class UnlockChapterListener implements UnlockController.UnlockListener {
    final PayInfoView owner;

    UnlockChapterListener(PayInfoView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckChanged(View v, boolean isSelect) {

    }

    @Override
    public void onUnlockChapter(ProtocolData.MulityWMLInfo mulityWMLInfo) {
        AnalyticsSdk.getAnalytics().logEvent("UnlockChapters");
        // batch purchase needs a recharge first
        if (mulityWMLInfo.batchBuyStatus == 3) {
            PayManager.setSuccessListener(new BatchBuyCallback(this, mulityWMLInfo));
            owner.openAction(mulityWMLInfo.chargeUrl);
        } else {
            owner.openWmlInfo(mulityWMLInfo);
        }
    }

    @Override
    public void onPayFinished() {
        owner.refreshShop();
    }
}
