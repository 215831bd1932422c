/*
 * Base payment activity that records the outcome of the pay request launched with
 * RequestPayNdAction.REQUEST_CODE_PAY and exposes it through PayStateProvider. A RESULT_OK result
 * marks success and schedules a delayed onPayCheck, posted on the window's decor view. Result code
 * 772 marks cancellation and passes the result to the retention helper when retention is enabled.
 * At most one check is pending at a time, and onDestroy removes it. onBackPressed reads the parent
 * activity's state, not this one's, to decide whether to ask for confirmation first.
 */
package com.tormelin.pay;

import android.content.Intent;
import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.Presenter;
import com.tormelin.pay.money.MoneyDialog;
import com.tormelin.recharge.retention.RechargeRetentionHelper;
import com.tormelin.zone.ndaction.RequestPayNdAction;

public abstract class AbsPayActivity<P extends Presenter> extends BaseMvpActivity<P> implements PayStateProvider {

    protected boolean paySuccess = false;
    private boolean payCancelled = false;

    private RechargeRetentionHelper retentionHelper;
    private Runnable pendingCheck;

    private void cancelPendingCheck() {
        try {
            // Exceptions are printed and swallowed, so cancelling never aborts the caller;
            // pendingCheck is cleared only after a successful removal.
            if (null != pendingCheck) {
                getWindow().getDecorView().removeCallbacks(pendingCheck);
                pendingCheck = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void schedulePayCheck() {
        // Cancelling first means repeated calls restart the timer and only the last posted check
        // runs.
        cancelPendingCheck();

        pendingCheck = new Runnable() {
            @Override
            public void run() {
                onPayCheck();
            }
        };

        // The delay is at least 3000 ms: a remote value of 1000 gives 3000, while 5000 stays 5000.
        getWindow().getDecorView().postDelayed(pendingCheck, Math.max(RemoteConfig.getInstance().getPayRefreshDelay(), 3000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestPayNdAction.REQUEST_CODE_PAY && resultCode == 772) {
            payCancelled = true;

            LogUtil.d("=======================用户取消支付===============");

            // retentionHelper exists only if isRetentionEnabled returned true in onCreate, hence
            // the null check.
            if (isRetentionEnabled() && null != retentionHelper) {
                retentionHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == RequestPayNdAction.REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            // A success clears any cancellation flag set by an earlier result.
            paySuccess = true;
            payCancelled = false;
            schedulePayCheck();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when the resource flag is on and the parent is a
        // PayStateProvider reporting cancelled but not successful; otherwise back proceeds at
        // once.
        if (ResourceUtil.getBoolean(R.bool.show_alert_on_pay_cancel)
                && getParent() instanceof PayStateProvider
                && ((PayStateProvider) getParent()).isPayCancelled()
                && !((PayStateProvider) getParent()).isPaySuccess()) {

            new MoneyDialog(this, new MoneyDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The default back handling runs from the dialog's confirm callback instead of
                    // directly.
                    AbsPayActivity.super.onBackPressed();
                }
            }).show();

            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRetentionEnabled()) {
            retentionHelper = new RechargeRetentionHelper(this);
        }
    }

    /**
     * 空实现，子类按需重写
     */
    protected void onPayCheck() {

    }

    @Override
    protected void onDestroy() {
        cancelPendingCheck();

        super.onDestroy();
    }

    /**
     * Subclasses override this to get a retention helper. It is read in onCreate, so its value at
     * creation time decides whether a helper exists.
     */
    public boolean isRetentionEnabled() {
        return false;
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
