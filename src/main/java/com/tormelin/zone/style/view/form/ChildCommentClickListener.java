package com.tormelin.zone.style.view.form;

import android.text.TextUtils;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A click on a child comment replies to it (or opens it when it has no reply link).
 */
public class ChildCommentClickListener extends HrefClickListener {
    public ChildCommentClickListener(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item,
                                     ProtocolData.PortalItem_Style9_Child child) {
        super(formView, TextUtils.isEmpty(child.replyHref) ? child.href : child.replyHref);
    }
}
