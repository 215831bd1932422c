package com.scwang.smartrefresh.layout.header;

/**
 * Stand-in for SmartRefreshLayout 1.x's classic header (not served by any registry; obfuscated
 * names as called): the texts it shows in each pull-to-refresh state, set by the app at start.
 */
public final class ClassicsHeader {

    /** Pull down to refresh. */
    public static String I = "Pull down to refresh";
    /** Refreshing. */
    public static String J = "Refreshing";
    /** Loading. */
    public static String K = "Loading";
    /** Release to refresh. */
    public static String L = "Release to refresh";
    /** Refresh finished. */
    public static String M = "Refresh finished";
    /** Last update time label. */
    public static String O = "Last update";

    private ClassicsHeader() {
    }
}
