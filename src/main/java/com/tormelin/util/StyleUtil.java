package com.tormelin.util;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.convert.BooleanUtil;

/** Helpers of the style pages. */
public class StyleUtil {
    /** Reads the flags and form style of portal items. */
    public static class ItemHelper {
        public static boolean isTrue(Object value) { return BooleanUtil.isTrue(value); }

        /** The form style of the item's style id (0 for no item). */
        public static NdDataConst.FormStyle resolveFormStyle(ProtocolData.PortalItem_BaseStyle item) {
            return NdDataConst.FormStyle.toFormStyle(item == null ? 0 : item.styleId);
        }
    }
}
