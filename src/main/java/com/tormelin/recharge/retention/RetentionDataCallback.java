/*
 * Receives the 3709 retention response and decides which dialog to show. A successful response is
 * stored on the helper. Types above 1 show the helper's retention dialog and set its data. Type 1
 * shows a confirm dialog whose buttons are handled by DialogButtonListener. Responses of type 0 or
 * below, and unsuccessful responses, show nothing.
 */
package com.tormelin.recharge.retention;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utils.dialog.ConfirmDialog;

class RetentionDataCallback implements DataListener<ProtocolData.Response_3709> {
    /**
     * Gives DialogButtonListener access to the stored pay parameters and response.
     */
    final RechargeRetentionHelper helper;
    final String money;
    final String couponId;

    RetentionDataCallback(RechargeRetentionHelper helper, String money, String couponId) {
        this.helper = helper;
        this.money = money;
        this.couponId = couponId;
    }

    @Override
    public void onPulled(int requestCode, ProtocolData.Response_3709 response, LoadOptions loadOptions) {
        if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
            // Stored before any dialog appears, so the button handlers always see this response.
            helper.response = response;
            BaseActivity activity = helper.activityRef.get();
            if (activity != null && helper.dialog != null && response.type > 1) {
                // Prevents showing the same fragment twice or showing it on a finishing activity.
                // A failure to show is only printed.
                if (!helper.dialog.isAdded() && !activity.isFinishing()) {
                    try {
                        helper.dialog.show(activity.getSupportFragmentManager(), helper.dialogTag);
                        Analytics.trackExposure(AnalyticsEvent.create(40020610L, ""), null);//充值挽留弹框展示
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The data is updated even when the dialog was already showing. The dialog reads
                // it in initViews.
                helper.dialog.setData(response);
            }

            if (activity != null && response.type == 1 && !activity.isFinishing()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(
                        activity,
                        R.string.pay_stay_title3, R.string.pay_stay_cancle, R.string.pay_stay_button3,
                        R.string.pay_stay_button2);
                confirmDialog.show();
                // Auto-dismiss is set after show, so each button press also closes the dialog.
                confirmDialog.setAutoDismiss(true);
                Analytics.trackExposure(AnalyticsEvent.create(40020611L, ""), null);
                confirmDialog.setConfirmDialogListener(new DialogButtonListener(this, activity));
            }
        }

    }

    @Override
    public void onException(int requestCode, int resultCode, LoadOptions loadOptions, Throwable exception) {
        DataListenerHelper.dispatchException(this, requestCode, resultCode, loadOptions, exception);
    }

    @Override
    public void onError(int requestCode, int resultCode, LoadOptions loadOptions) {
        // Error results are ignored through the helper, so no dialog is shown.
        DataListenerHelper.ignoreError(this, requestCode, resultCode, loadOptions);

    }
}
