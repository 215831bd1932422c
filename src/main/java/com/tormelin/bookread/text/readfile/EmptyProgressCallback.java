/*
 * Page-load listener handed to WaitRetryLoader during a batch purchase; it ignores progress and
 * success and only holds its BatchBuyCallback.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.zone.PageLoadListener;

class EmptyProgressCallback implements PageLoadListener {
    final BatchBuyCallback batchBuy;

    EmptyProgressCallback(BatchBuyCallback batchBuy) {
        this.batchBuy = batchBuy;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess() {

    }

}
