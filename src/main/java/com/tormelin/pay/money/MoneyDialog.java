/*
 * Builds its alert dialog once, in the constructor. The cancel button only dismisses it, and the
 * confirm button calls the given listener. show() displays that same prebuilt dialog, so one
 * instance can be shown again without rebuilding.
 */
package com.tormelin.pay.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormelin.R;

/**
 * Asks whether to leave the recharge screen after a cancelled payment.
 */
public class MoneyDialog {
    private final AlertDialog dialog;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The listener must not be null. It is only used on a confirm tap, which would then throw a
     * NullPointerException.
     */
    public MoneyDialog(Activity activity, final OnConfirmListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.money_leave_unpaid)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
