/*
 * Fetches the sign-in result off the main thread. Back on the main thread, it stores the sign-in
 * time and posts MSG_SIGNED with the server's message to the form's handler.
 */
package com.tormelin.zone.style.view.form;

import android.os.AsyncTask;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Signs in (protocol 4002); on success the day is stored and the coin animation runs with the
 * server's message.
 */
public class SignInTask extends AsyncTask<String, Void, ProtocolData.BaseResponse> {
    private final StyleSignInView formView;

    public SignInTask(StyleSignInView formView) {
        this.formView = formView;
    }

    @Override
    protected ProtocolData.BaseResponse doInBackground(String... params) {
        return NdDataHelper.getSignData();
    }

    @Override
    protected void onPostExecute(ProtocolData.BaseResponse response) {
        // Only RESULT_SUCCSSED counts as success. Any other result with a message shows it as a
        // toast; a null response or a null message does nothing.
        if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
            // Here errMsg carries the success text that startCoinAnimation receives.
            formView.handler.obtainMessage(SignInHandler.MSG_SIGNED, response.errMsg).sendToTarget();
        } else if (response != null && response.errMsg != null) {
            ToastUtil.showToast(response.errMsg);
        }
    }
}
