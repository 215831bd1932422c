/*
 * Shows a payment outcome taken from the "bSuccess" and "payResultMsg" extras. It reports the
 * outcome to PayOpenCallback as 0 with "success", or -1 with a message. Because onCreate sets
 * needQuitOrNot to true, both the button and Back put that flag in a RESULT_OK Intent before
 * finishing.
 */
package com.ralmetix.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmetix.android.lib.R;
import com.ralmetix.open.PayOpenCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PayResultActivity extends BaseActivity {
    Button rechargeButton;

    /**
     * A missing "bSuccess" extra also counts as success.
     */
    boolean success = true;
    String resultMessage = "";

    private void initView() {
        rechargeButton = (Button) this.findViewById(R.id.recharge);
        TextView tipTitle = (TextView) this.findViewById(R.id.tip_title);
        Drawable drawable = null;
        // Only failure fills in the message, the continue-button text and the failure icon;
        // success keeps the layout's texts and shows the check icon.
        if (!success) {
            TextView tip = (TextView) this.findViewById(R.id.tip);
            tipTitle.setText(R.string.ipay_recharge_error_tip);
            tip.setText(resultMessage);
            rechargeButton.setText(R.string.ipay_continue_to_recharge);
            drawable = getResources().getDrawable(R.drawable.ipay_pay_failed);
        } else {
            drawable = getResources().getDrawable(R.drawable.ipay_check);
        }

        if (drawable != null) {
            // Bounds must be set for setCompoundDrawables, otherwise the drawable has no size and
            // is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipTitle.setCompoundDrawables(drawable, null, null, null);
        }
        setupTitleBar();
    }

    private void bindListeners() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setQuitResult();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void setQuitResult() {
        // When needQuitOrNot is false, no result is set and the default stays.
        if (needQuitOrNot) {
            Intent data = new Intent();
            data.putExtra("needQuitOrNot", true);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipay_pay_result);

        success = getIntent().getBooleanExtra("bSuccess", true);
        resultMessage = getIntent().getStringExtra("payResultMsg");

        // When this extra is true, the title changes here; on failure, initView later overwrites
        // it with the error tip.
        if (getIntent().getBooleanExtra("`1234", false)) {
            TextView tipTitle = (TextView) this.findViewById(R.id.tip_title);
            tipTitle.setText(R.string.ipay_recharge_finish_tip_title2);
        }

        // 点击返回时关闭界面
        needQuitOrNot = true;

        if (success) {
            PayOpenCallback.notifyResult(0, "success");
        } else {
            // An empty failure message becomes the error tip string, so the callback and the
            // screen both get text.
            if (TextUtils.isEmpty(resultMessage)) {
                resultMessage = getString(R.string.ipay_recharge_error_tip);
            }
            PayOpenCallback.notifyResult(-1, resultMessage);
        }
        initView();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while needQuitOrNot is true, which onCreate sets.
        if (keyCode == KeyEvent.KEYCODE_BACK && needQuitOrNot) {
            setQuitResult();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
