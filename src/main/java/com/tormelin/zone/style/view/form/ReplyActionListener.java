/*
 * Closes any comment popup that is open, then runs the reply action url through the form.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionListener;

/**
 * The reply action of a comment row; a popup still open is closed first.
 */
public class ReplyActionListener implements NdActionListener {
    private final StyleCommentFormView formView;

    public ReplyActionListener(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item) {
        // The item is not kept.
        this.formView = formView;
    }

    @Override
    public void onAction(NdDataConst.FormStyle style, String actionUrl, View clickView, Bundle args) {
        // A static call, so it closes whichever popup is open, not only one from this row.
        StyleCommentFormView.dismissPopup();
        formView.performAction(clickView, actionUrl);
    }
}
