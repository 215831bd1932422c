package com.tormelin.zone.style.view.form;

/**
 * The right icon of a row runs its own action.
 */
public class PortalItemDefaultActionListenerInFormView extends HrefClickListener {
    public PortalItemDefaultActionListenerInFormView(StyleWinMixFormView formView, String action) {
        super(formView, action);
    }
}
