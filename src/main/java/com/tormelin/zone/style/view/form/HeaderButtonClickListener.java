package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The header button of a comment form (write, month or reward comment) runs the form's tab
 * button action.
 */
public class HeaderButtonClickListener extends HrefClickListener {
    public HeaderButtonClickListener(StyleCommentFormView formView, ProtocolData.PortalForm form) {
        super(formView, form.tabButtonAction);
    }
}
