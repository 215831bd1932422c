/*
 * Handles the two buttons of the confirm dialog that RetentionDataCallback shows for type 1
 * retention responses. Button 1 opens the official ndaction URL read from resources. Button 2
 * rebuilds a recharge URL from the pay parameters stored on the helper, together with the money
 * and coupon captured in the callback, and runs it on the activity.
 */
package com.tormelin.recharge.retention;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.zone.ndaction.RequestPayNdAction;

class DialogButtonListener implements ConfirmDialog.ConfirmDialogListener {
    final RetentionDataCallback callback;
    final BaseActivity activity;

    DialogButtonListener(RetentionDataCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void doButton1() {
        Analytics.trackClick(40020614L);
        String ndUrl = ResourceUtil.getString(R.string.ndaction_url_official);
        if (activity != null) {
            activity.executeNdAction(ndUrl);
        }
    }

    @Override
    public void doButton2() {
        Analytics.trackClick(40020613L);
        // If money or paySourceId is not a number, parseInt throws here. The exception is printed,
        // and no ndaction runs.
        try {
            String flowUrl = RequestPayNdAction.buildRechargeUrlWithItem(
                    callback.helper.payCode,
                    Integer.parseInt(callback.money),
                    callback.helper.shopItemId,
                    Integer.parseInt(callback.helper.paySourceId),
                    callback.helper.itemId,
                    callback.couponId, callback.helper.response.paySource);
            if (activity != null) {
                activity.executeNdAction(flowUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
