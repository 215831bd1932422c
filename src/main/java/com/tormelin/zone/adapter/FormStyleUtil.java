package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.ProtocolData;

public class FormStyleUtil {
    /** The form's style code, 0 for no form. */
    public static int getStyle(ProtocolData.PortalForm form) {
        return form == null ? 0 : form.style;
    }
}
