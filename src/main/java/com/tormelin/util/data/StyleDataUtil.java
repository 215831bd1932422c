package com.tormelin.util.data;

import com.tormelin.netprotocol.ProtocolData;

/** Reading style page data. */
public class StyleDataUtil {
    /** The text as a number, 0 when it is missing or not a number. */
    public static long parseNumber(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form's item at the index, null when there is none. */
    public static ProtocolData.PortalItem_BaseStyle getStyle(ProtocolData.PortalForm form, int index) {
        if (form == null || form.dataItemList == null || index < 0 || index >= form.dataItemList.size()) {
            return null;
        }
        return form.dataItemList.get(index);
    }
}
