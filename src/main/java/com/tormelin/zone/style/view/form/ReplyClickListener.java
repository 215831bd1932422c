package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A click on a comment row opens its reply action.
 */
public class ReplyClickListener extends HrefClickListener {
    public ReplyClickListener(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item) {
        super(formView, item.replyHref);
    }
}
