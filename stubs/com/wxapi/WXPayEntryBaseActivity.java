package com.wxapi;

import android.os.Bundle;

import com.tormelin.common.ToastUtil;
import com.ralmetix.android.lib.R;
import com.ralmetix.app.PayActivity;

/**
 * Stand-in for the WeChat pay entry screen (not served by any registry). WeChat pay is not
 * available: the screen says so and closes unpaid.
 */
public class WXPayEntryBaseActivity extends PayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.showToast(R.string.ipay_mobile_wxnotinstall);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected int getChannelType() {
        return 14;
    }
}
