package com.tormelin.setting.color;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.common.ResultMessage;
import com.tormelin.payment.PaymentTask;

/**
 * Buys and unpacks one font for the font list. A success takes the font into use; a failure
 * shows the server's message and lets the list be fetched again.
 */
class TypefacePaymentTask extends PaymentTask {

    private final Context context;
    private final TypefaceActivity activity;

    TypefacePaymentTask(Context context, TypefaceActivity activity, TypefaceEntity entity) {
        super(entity);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPaymentFinished(ResultMessage result) {
        boolean done = result != null && result.getCode() == 0;
        if (done) {
            FontFaceHelper.reload();
        } else if (result != null && !TextUtils.isEmpty(result.errorInfo)) {
            Toast.makeText(context, result.errorInfo, Toast.LENGTH_SHORT).show();
        }
        TypefaceActivity.onPaymentResult(activity, entity, !done);
    }
}
