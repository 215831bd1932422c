package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A comment form told of an up-vote result: the code (2 voted, 3 not) for a comment of a form.
 */
public interface ApproveCallback {
    void onApproveResult(int returnCode, ProtocolData.PortalForm form, String commentId);
}
