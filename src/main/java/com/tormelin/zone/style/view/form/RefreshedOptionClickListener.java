package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The option button of a refreshed comment row.
 */
public class RefreshedOptionClickListener extends OptionClickListener {
    public RefreshedOptionClickListener(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item, ProtocolData.PortalForm form) {
        super(formView, item, form);
    }
}
