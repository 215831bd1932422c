/*
 * Starts an order as soon as the screen is created. When the order answer redirects here, the
 * order string is paid in the Alipay SDK on a background thread. The screen then records success
 * or toasts a failure, and closes either way.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.tormelin.common.ToastUtil;
import com.ralmetix.android.lib.R;
import com.ralmetix.protocol.response.PayResponse;

import java.util.Map;

/**
 * Alipay pay screen (channel 3): orders at the pay server, then pays the order string in the
 * Alipay SDK.
 */
public class ICDPayAliActivity extends PayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitOrder();
    }

    @Override
    protected int getChannelType() {
        return 3;
    }

    @Override
    protected void onRedirectResult(PayResponse orderResponse) {
        // Here payUrl is passed as the Alipay order string.
        new AliPayTask(this, orderResponse.payUrl) {
            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    PayManager.notifyPaySuccess();
                    setResult(RESULT_OK);
                } else {
                    ToastUtil.showToast(R.string.ipay_alipay_pay_fail);
                }
                // Closes whether or not the payment went through; RESULT_OK is set only on
                // success.
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pays an order string in the Alipay SDK; the result map holds resultStatus (9000 = paid).
     */
    public static class AliPayTask extends AsyncTask<Void, Void, Map<String, String>> {
        private final Activity activity;
        private final String orderInfo;

        public AliPayTask(Activity activity, String orderInfo) {
            this.activity = activity;
            this.orderInfo = orderInfo;
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // payV2 blocks until the Alipay flow returns, so it runs in doInBackground, off the
            // main thread.
            return new PayTask(activity).payV2(orderInfo, true);
        }

        /**
         * Empty so that each caller handles the result in its own override.
         */
        @Override
        protected void onPostExecute(Map<String, String> result) {
        }
    }
}
