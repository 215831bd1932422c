/*
 * Forwards a loaded batch-buy result to the owning PayInfoView, opening the info held by the
 * BatchBuyCallback rather than the delivered argument.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.netprotocol.ProtocolData;

class BatchBuyWmlCallback implements WaitRetryLoader.WmlInfoCallback {
    final BatchBuyCallback batchBuy;

    BatchBuyWmlCallback(BatchBuyCallback batchBuy) {
        this.batchBuy = batchBuy;
    }

    @Override
    public void deliver(ProtocolData.MulityWMLInfo mulityWMLInfo1) {
        batchBuy.unlockListener.owner.openWmlInfo(batchBuy.info);
    }
}
