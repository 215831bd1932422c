/*
 * Receives the outcome of sending feedback. Both outcomes toast the server's message when one is
 * present. Only success also clears the message field, hides the keyboard and finishes the
 * activity, so after a failure the typed text stays for another try.
 */
package com.tormelin.bookread.feedback;

import android.text.TextUtils;
import android.widget.EditText;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** The result of sending feedback: on success the text is cleared and the screen closes. */
public class HeroPagerAdapter implements ReaduserdoNdAction.ReadUserDoListener {
    private final ReadFeedbackActivity activity;
    private final EditText messageText;

    public HeroPagerAdapter(ReadFeedbackActivity activity, EditText messageText) {
        this.activity = activity;
        this.messageText = messageText;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        if (response != null && !TextUtils.isEmpty(response.message)) {
            ToastUtil.show(response.message);
        }
        messageText.setText("");
        // The keyboard is hidden from the field while the field is still attached, before the
        // activity finishes.
        DensityUtil.hideSoftInput(messageText);
        activity.finish();
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        if (response != null && !TextUtils.isEmpty(response.message)) {
            ToastUtil.show(response.message);
        }
    }
}
