/*
 * Shows a waiting indicator on the activity while the bought chapter ids for a payment id load in
 * the background. The indicator is hidden again when the load finishes or the task is cancelled.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;

import com.tormelin.BaseActivity;
import com.tormelin.payment.PurchaseHelper;

public class PaymentWaitTask extends AsyncTask{
    private final BaseActivity activity;
    private final String payId;

    public PaymentWaitTask(BaseActivity activity,String payId){
        this.activity = activity;
        this.payId = payId;
    }

    /**
     * Runs on the shared thread pool, so the task is not queued behind other tasks on the default
     * serial executor.
     */
    public void executeOnThreadPool() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (null != activity) {
            activity.showWaiting(0);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // The result, or null after any exception, goes to onPostExecute, which only hides the
            // indicator.
            return PurchaseHelper.loadBoughtChapterIds(null, payId, 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (null != activity) {
            try {
                activity.hideWaiting();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != activity) {
            try {
                activity.hideWaiting();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
