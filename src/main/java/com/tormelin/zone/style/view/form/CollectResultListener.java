/*
 * Handles the result of a collect request for a book detail. Success toggles the form's collect
 * state and reloads the page, and failure shows the response message as a toast.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * Result of a collect: the state flips and the page reloads to show it.
 */
public class CollectResultListener implements ReaduserdoNdAction.ReadUserDoListener {
    private final StyleDetailWebFormView formView;

    public CollectResultListener(StyleDetailWebFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        // Only 1 becomes 0, and any other value becomes 1, so 0 turns into 1.
        formView.collectState = formView.collectState == 1 ? 0 : 1;
        StyleLayout layout = formView.getStyleLayout();
        if (layout != null) {
            layout.reload(false, false);
        }
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        if (response != null && response.message != null) {
            ToastUtil.showToast(response.message);
        }
    }
}
