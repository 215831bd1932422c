package com.ralmetix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralmetix.android.lib.R;
import com.ralmetix.k.PayMessage;
import com.ralmetix.l.PayLog;

public class ICDPayPayTmActivity extends PayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void startPay(PayMessage.PayResponse payResponse) {
        // Only responses with code 11 start a payment; any other code returns with no action and
        // no log.
        if (payResponse.code == 11) {
            if (TextUtils.isEmpty(payResponse.payload)) {
                PayLog.e("paytm pay para error");
                return;
            }

            // Fields are read by position: payee address, payee name, transaction reference, mc,
            // then amount. For example, "a|b|c|d|10" sets mc to d and am to 10. Fields past the
            // fifth are ignored, and fewer than five return silently.
            String[] paras = payResponse.payload.split("\\|");
            if (paras.length < 5) {
                return;
            }

            try {
                Uri uri = new Uri.Builder()
                        .scheme("upi")
                        .authority("pay")
                        .appendQueryParameter("pa", paras[0])
                        .appendQueryParameter("pn", paras[1])
                        .appendQueryParameter("tr", paras[2])
                        .appendQueryParameter("am", paras[4])
                        .appendQueryParameter("mc", paras[3])
                        .appendQueryParameter("tn", "Buy")
                        .build();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);

                // onActivityResult handles only results carrying this same request code.
                startActivityForResult(intent, iCDPayChooseMoneyPayTm.REQUEST_CODE);
            } catch (Exception ex) {
                // thrown when no app can handle the UPI deep link
                PayLog.e("paytm pay start error: no UPI app installed");
                ex.printStackTrace();
            }
        }
    }

    protected void onPayCallback(PayMessage.PayResponse msg) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the intent that
        // first created the activity.
        setIntent(intent);
    }

    @Override
    protected int getPayType() {
        return 23;
    }

    @Override
    protected String getPayName() {
        return getResources().getString(R.string.ipay_paytm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == iCDPayChooseMoneyPayTm.REQUEST_CODE
                && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) return;

            // Both start empty, so an absent key leads to the fail branch.
            String status = "";
            String txnId = "";
            if (bundle.containsKey("Status")) {
                status = bundle.getString("Status");
            }

            if (bundle.containsKey("txnId")) {
                txnId = bundle.getString("txnId");
            }

            // Status is lowercased, so "SUCCESS" also matches. Both success and submitted also
            // need a non-empty txnId, and anything else is logged as fail.
            if (!TextUtils.isEmpty(status) && TextUtils.equals(status.toLowerCase(), "success")
                && !TextUtils.isEmpty(txnId)) {
                PayLog.e("paytm pay success");
            } else if (!TextUtils.isEmpty(status) && TextUtils.equals(status.toLowerCase(), "submitted")
                && !TextUtils.isEmpty(txnId)) {
                PayLog.e("paytm pay submitted");
            }
            else {
                PayLog.e("paytm pay fail");
            }
        }
    }
}
