package com.scwang.smartrefresh.layout.footer;

/**
 * Stand-in for SmartRefreshLayout 1.x's classic footer (not served by any registry; obfuscated
 * names as called): the texts it shows in each load-more state, set by the app at start.
 */
public final class ClassicsFooter {

    /** Pull up to load more. */
    public static String B = "Pull up to load more";
    /** Release to load more. */
    public static String C = "Release to load more";
    /** Loading. */
    public static String D = "Loading";
    /** Nothing more to load. */
    public static String H = "No more data";

    private ClassicsFooter() {
    }
}
