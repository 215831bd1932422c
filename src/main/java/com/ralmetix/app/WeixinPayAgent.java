/*
 * Channel agent whose pay screen is WXPayEntryBaseActivity; it counts as supported only when the
 * package "com.tencent.mm" is installed, never intercepts web payments, and does nothing in fix
 * and close.
 */
package com.ralmetix.app;

import android.app.Activity;

import com.ralmetix.util.AppContextHolder;
import com.ralmetix.util.PayUtils;
import com.ralmetix.web.AliPayResults;
import com.wxapi.WXPayEntryBaseActivity;

public class WeixinPayAgent extends AbsPayAgent {
    @Override
    public Class<? extends PayActivity> getPayClass() {
        return WXPayEntryBaseActivity.class;
    }

    @Override
    public boolean isDeviceSupport() {
        return PayUtils.isAppInstalled(AppContextHolder.getContext(), "com.tencent.mm");
    }

    @Override
    public boolean interceptWebPay(Activity activity, String url, AliPayResults.AliPayCallback callback) {
        return false;
    }

    @Override
    public void fix() {

    }

    @Override
    public void close() {
        
    }
}
