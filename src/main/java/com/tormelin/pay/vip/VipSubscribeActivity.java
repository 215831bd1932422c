package com.tormelin.pay.vip;

import android.content.Intent;

import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.pay.PayStateProvider;

/**
 * The VIP tab of the recharge group: the VIP membership screen, telling the group whether a
 * payment made from it went through or was cancelled (result 772).
 */
public class VipSubscribeActivity extends VipMemberActivity implements PayStateProvider {
    private boolean paySuccess;
    private boolean payCancelled;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            paySuccess = true;
            payCancelled = false;
        } else if (resultCode == 772) {
            payCancelled = true;
        }
    }

    @Override
    public boolean isPaySuccess() {
        return paySuccess;
    }

    @Override
    public boolean isPayCancelled() {
        return payCancelled;
    }
}
