// Stand-in for the iFlytek voiceads SDK (not served by any registry): the called members only.
package com.iflytek.voiceads.config;

public class SDKLogger {

    /** The stand-in writes no SDK log. */
    public static void setDebug(boolean debug) {
    }
}
