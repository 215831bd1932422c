/*
 * Channel agent for Alipay: always reported as supported, it pays through ICDPayAliActivity and
 * can take over payment URLs from a web view. interceptWebPay first lets the Alipay SDK treat the
 * URL as an H5 payment and maps its result code into an AliPayResult for the callback. If the SDK
 * declines, it parses the URL as JSON and starts an app payment from its "data" field.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.ralmetix.android.lib.zhifubao.R;
import com.ralmetix.web.AliPayResults;

import java.util.Map;

import org.json.JSONObject;

public class ZhifubaoPayAgent extends AbsPayAgent {
    @Override
    public Class<? extends PayActivity> getPayClass() {
        return ICDPayAliActivity.class;
    }

    @Override
    public boolean isDeviceSupport() {
        return true;
    }

    @Override
    public void fix() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean interceptWebPay(Activity activity, String url, AliPayResults.AliPayCallback callback) {
        boolean status = false;
        // h5支付
        PayTask task = new PayTask(activity);
        // Returns whether the SDK took the URL; the outcome arrives through the callback.
        boolean result = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final AliPayResults.AliPayResult callbackResult = new AliPayResults.AliPayResult();

                // 判断resultCode
                String resultCode = result.getResultCode();
                // Only "9000" is success and carries a return URL. "8000" and all other codes fail
                // with different toasts, and the raw code is always copied into the result.
                switch (resultCode) {
                    case "9000":
                        // 操作成功
                        callbackResult.success = true;
                        callbackResult.returnUrl = result.getReturnUrl();
                        break;
                    case "8000":
                        // 操作结果正在确定中
                        callbackResult.success = false;
                        ToastUtil.showToast(R.string.pay_result_ing);
                        break;
                    default:
                        // 操作失败
                        callbackResult.success = false;
                        ToastUtil.showToast(R.string.ipay_alipay_pay_fail);
                }

                callbackResult.resultCode = result.getResultCode();
                callback.onResult(callbackResult);
            }
        });
        if (result) {
            // 支付宝h5直接支付
            return true;
        } else {
            String info = null;
            try {
                // Text that is not a JSON object with a "data" string leaves info null, and the
                // method returns false.
                JSONObject piece = new JSONObject(url);
                info = piece.getString("data");
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (!StringUtil.isEmpty(info)) {
                // 支付宝app支付
                status = true;
                // status is already true when the task starts, before its outcome is known; the
                // override only calls the parent.
                new ICDPayAliActivity.AliPayTask(activity, info) {
                    @Override
                    protected void onPostExecute(Map<String, String> rawResult) {
                        super.onPostExecute(rawResult);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        return status;
    }
}
