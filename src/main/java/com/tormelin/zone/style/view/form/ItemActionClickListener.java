package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;

/**
 * A click on a row with right info runs the row's action.
 */
public class ItemActionClickListener extends HrefClickListener {
    public ItemActionClickListener(StyleWinMixFormView formView, ProtocolData.PortalItem_Style4 item) {
        super(formView, PortalItemUtil.getActionHref(item));
    }
}
