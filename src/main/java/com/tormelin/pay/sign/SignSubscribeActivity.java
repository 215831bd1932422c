/*
 * Builds its layout in code: a subscribe button above a charge tips view. The button stays
 * disabled until the presenter reports a plan through showConfig. A click runs the vip pay view
 * action with selectIndex=0 through executeAction.
 */
package com.tormelin.pay.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changxiang.ChangXiangPresenter;
import com.tormelin.changxiang.ChangXiangPresenterContract;
import com.tormelin.changxiang.ChangXiangView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.AbsPay2Activity;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.ZoneConfigManager;

/**
 * The subscription tab of the recharge group: the reading plan of protocol 33002 and its
 * subscribe button, which opens the plan's charge items (showvippayview).
 */
public class SignSubscribeActivity extends AbsPay2Activity<ChangXiangPresenterContract> implements ChangXiangView {
    private Button subscribeButton;

    @Override
    protected ChangXiangPresenterContract createPresenter() {
        return new ChangXiangPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The button is created before super.onCreate. This way showConfig finds a non-null field
        // even if it runs during the base class's setup.
        subscribeButton = new Button(this);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        subscribeButton.setText(R.string.sign_subscribe);
        // Disabled until showConfig receives a non-empty cfgId.
        subscribeButton.setEnabled(false);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(ZoneConfigManager.buildAction(NdActionBase.ACTION_SHOW_VIP_PAY_VIEW, "selectIndex=0"));
            }
        });
        layout.addView(subscribeButton);
        TextView tips = new TextView(this);
        layout.addView(tips);
        bindChargeTips(tips);
        setContentView(layout);
    }

    /**
     * The plan can be subscribed once it has loaded.
     */
    @Override
    public void showConfig(ProtocolData.Response_33002 response) {
        // A null or empty cfgId disables the button, and a later non-empty one enables it. The
        // response itself must not be null, because it is dereferenced here.
        subscribeButton.setEnabled(!TextUtils.isEmpty(response.cfgId));
    }
}
