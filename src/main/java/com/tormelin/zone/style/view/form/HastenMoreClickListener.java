package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/**
 * "More" of a hasten form runs the form's tab button action.
 */
public class HastenMoreClickListener extends HrefClickListener {
    public HastenMoreClickListener(StyleDetailHastenFormView formView, ProtocolData.PortalForm form) {
        super(formView, form.tabButtonAction);
    }
}
