/*
 * Contract each payment channel fulfills: device support, the paying activity, an optional
 * order-fix service, and taking over web-view payment URLs.
 */
package com.ralmetix.app;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.ralmetix.business.PayBusiness;
import com.ralmetix.web.AliPayResults;

/**
 * 第三方支付入口接口
 * 
 */
public interface PayAgent extends PayBusiness {

    boolean isDeviceSupport();

    @Nullable
    Class<? extends OrderFixService> getFixService();

    Class<? extends PayActivity> getPayClass();

    /**
     * 拦截WebView中充值的动作
     * @return 是否可拦截
     */
    boolean interceptWebPay(Activity activity, String url, AliPayResults.AliPayCallback callback);
}
