/*
 * Chains two PurchaseHelper tasks. start() runs a buy task on the entity; when that finishes, a
 * download task for the entity and savePath is executed with the buy result. Only the download
 * callback reaches subclasses, through onPaymentFinished. Per-chapter callbacks are ignored in
 * both steps.
 */
package com.tormelin.payment;

import com.tormelin.common.ResultMessage;

/**
 * Buys an entity at the server, then downloads what was bought into the save path. The
 * outcome (the server's result, unpaid included) goes to {@link #onPaymentFinished}.
 */
public abstract class PaymentTask {
    protected final PaymentEntity entity;
    protected String savePath;

    protected PaymentTask(PaymentEntity entity) {
        this.entity = entity;
    }

    /**
     * Read only when the buy step finishes, so it must be set before then. Otherwise the download
     * gets null.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void start() {
        final PurchaseHelper.PurchaseCallback downloaded = new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(ResultMessage result) {
                onPaymentFinished(result);
            }

            @Override
            public void onChapterResult(String chapterUrl, String chapter, int resultCode) {
            }
        };
        PurchaseHelper.newBuyTask(new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(ResultMessage result) {
                // The buy result is handed on to the download task, whatever it is. The outcome
                // reaches onPaymentFinished only after the download step.
                PurchaseHelper.newDownloadTask(entity, savePath, downloaded).execute(result);
            }

            @Override
            public void onChapterResult(String chapterUrl, String chapter, int resultCode) {
            }
        }).execute(entity);
    }

    protected abstract void onPaymentFinished(ResultMessage result);
}
