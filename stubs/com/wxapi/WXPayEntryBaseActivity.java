package com.wxapi;

import android.os.Bundle;

import com.tormelin.common.ToastUtil;
import com.ralmetix.android.lib.R;
import com.ralmetix.app.PayActivity;
import com.ralmetix.protocol.response.PayResponse;

/**
 * Stand-in for the WeChat pay entry screen (not served by any registry). It orders at the pay
 * server like every pay screen; WeChat is not there to pay the order, so the screen says so and
 * closes unpaid.
 */
public class WXPayEntryBaseActivity extends PayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitOrder();
    }

    @Override
    protected void onRedirectResult(PayResponse orderResponse) {
        ToastUtil.showToast(R.string.ipay_mobile_wxnotinstall);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected int getChannelType() {
        return 14;
    }
}
