/*
 * Opens a comment's control popup anchored to the option button that was clicked, through the
 * form's static showControlPopup, with the comment item and its form.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The option button of a comment opens its control popup.
 */
public class OptionClickListener implements View.OnClickListener {
    final StyleCommentFormView formView;
    final ProtocolData.PortalItem_Style9 item;
    final ProtocolData.PortalForm form;

    public OptionClickListener(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item, ProtocolData.PortalForm form) {
        this.formView = formView;
        this.item = item;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // v is the option button, so the popup is placed against it.
        StyleCommentFormView.showControlPopup(formView, v, item, form);
    }
}
