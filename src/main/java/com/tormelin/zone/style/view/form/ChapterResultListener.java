/*
 * Handles the outcome of a user action request for a mock tab. On success the caption text is
 * replaced with the response's new count, and on failure the response message is shown as a toast.
 */
package com.tormelin.zone.style.view.form;

import android.widget.TextView;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/**
 * Result of a chapter or batch action of a mock tab: the caption shows the new count.
 */
public class ChapterResultListener implements ReaduserdoNdAction.ReadUserDoListener {
    final MockTabBaseFormView formView;
    final TextView captionView;

    public ChapterResultListener(MockTabBaseFormView formView, TextView captionView) {
        this.formView = formView;
        this.captionView = captionView;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        // A null response, a missing caption or a count of zero or less leaves the caption as it
        // was.
        if (response != null && response.actionNewCount > 0 && captionView != null) {
            captionView.setText(String.valueOf(response.actionNewCount));
        }
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        if (response != null && response.message != null) {
            ToastUtil.showToast(response.message);
        }
    }
}
