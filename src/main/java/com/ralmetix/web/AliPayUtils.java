package com.ralmetix.web;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays an Alipay order string through the Alipay SDK.
 */
public class AliPayUtils {

    /**
     * Starts the payment on a background thread; false when there is no order string.
     */
    public static boolean pay(final Activity activity, final String orderInfo, final AliPayHelper.AliPayCallback callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> raw = new PayTask(activity).payV2(orderInfo, true);
                final AliPayHelper.AliPayResult r = new AliPayHelper.AliPayResult();
                r.success = raw != null && "9000".equals(raw.get("resultStatus"));
                r.result = raw == null ? null : raw.get("result");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r);
                    }
                });
            }
        }).start();
        return true;
    }
}
