/*
 * Opens the recharge screen through MoneyActivityGroup.start, optionally showing the
 * money_not_enough toast first; the two shorter overloads default to showing the toast and to an
 * empty origin string.
 */
package com.tormelin.pay;

import android.app.Activity;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.slide.MoneyActivityGroup;

public class RechargeNavigator {
    public final static void showRecharge(Activity activity) {
        showRechargeWithToast(activity, true);
    }

    public final static void showRechargeWithToast(Activity activity, boolean showToast) {
        showRechargeFrom(activity, showToast, "");
    }

    public final static void showRechargeFrom(Activity activity, boolean showToast, String fromLine) {
        if (showToast) {
            ToastUtil.showToastRes(R.string.money_not_enough);
        }

        MoneyActivityGroup.start(activity, null, 0, fromLine);
    }
}
