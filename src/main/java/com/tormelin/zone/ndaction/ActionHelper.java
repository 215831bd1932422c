package com.tormelin.zone.ndaction;

import com.tormelin.netprotocol.NdDataConst;

/**
 * Reading item links: whether they are actions, and the handling type of a readuserdo action
 * (NONE for other strings).
 */
public class ActionHelper {
    public static NdDataConst.FrameUserDoType parseUserDoType(String url) {
        return NdActionBase.getUserDoType(url);
    }

    public static NdDataConst.FrameUserDoType getFrameUserDoType(String url) {
        return NdActionBase.getUserDoType(url);
    }

    /** True for an action string (ndaction:...), as opposed to a plain link or text. */
    public static boolean isActionHref(String href) {
        return NdActionBase.hasPrefix(href, NdActionBase.NDACTION_PREFIX);
    }
}
