package com.tormelin.zone.ndaction;

import com.tormelin.netprotocol.NdDataConst;

/**
 * The handling type of an item's action link (see NdActionBase.getUserDoType).
 */
public class ActionHrefParser {
    public static NdDataConst.FrameUserDoType getActionType(String href) {
        return NdActionBase.getUserDoType(href);
    }
}
