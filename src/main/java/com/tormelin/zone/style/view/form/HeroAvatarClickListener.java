package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.FormView;

/**
 * A click on a hero's avatar opens the hero's page.
 */
public class HeroAvatarClickListener extends HrefClickListener {
    public HeroAvatarClickListener(FormView formView, ProtocolData.PortalItem_Style10 data) {
        super(formView, data.userNameHref);
    }
}
