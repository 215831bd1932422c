package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;

/**
 * A click on the right part of a top text item runs the item's action link.
 */
public class PortalItemClickListener extends HrefClickListener {
    public PortalItemClickListener(StyleTopTxtFormView formView, ProtocolData.PortalItem_BaseStyle item) {
        super(formView, PortalItemUtil.getActionHref(item));
    }
}
