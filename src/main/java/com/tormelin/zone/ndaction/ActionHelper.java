package com.tormelin.zone.ndaction;

import com.tormelin.netprotocol.NdDataConst;

/**
 * The handling type of a readuserdo action string (NONE for other strings).
 */
public class ActionHelper {
    public static NdDataConst.FrameUserDoType parseUserDoType(String url) {
        return NdActionBase.getUserDoType(url);
    }

    public static NdDataConst.FrameUserDoType getFrameUserDoType(String url) {
        return NdActionBase.getUserDoType(url);
    }
}
