/*
 * Asks the AdaptConfig singleton whether ads are enabled.
 */
package com.tormelin.mainutil.tutil;

import com.tormelin.AdaptConfig;

/** Build switches. */
public class TUtil {
    public static boolean isAdvertiseEnabled() { return AdaptConfig.getInstance().isAdAppEnabled(); }
}
