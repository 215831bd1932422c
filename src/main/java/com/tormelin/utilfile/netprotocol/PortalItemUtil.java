package com.tormelin.utilfile.netprotocol;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Fields of portal items.
 */
public class PortalItemUtil {
    /** The link of an ad item (style 1), else null. */
    public static String getActionHref(ProtocolData.PortalItem_BaseStyle item) {
        return item instanceof ProtocolData.PortalItem_Style1 ? ((ProtocolData.PortalItem_Style1) item).href : null;
    }

    /** canNotChange 1: the image keeps its size. */
    public static boolean cannotStretch(int canNotChange) {
        return canNotChange == 1;
    }
}
