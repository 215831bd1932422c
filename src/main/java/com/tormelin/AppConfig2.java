/*
 * Holds compile-time build constants: three boolean flags that are all false, the package name,
 * the release build type, the flavor, and version code 2053 with name 3.9.8.
 */
package com.tormelin;

public final class AppConfig2 {
    public static final boolean debug = false;
    public static final boolean releaseCheckEnabled = false;
    public static final boolean extraFlag = false;

    public static final String packageName = "com.tormelin";
    public static final String buildType = "release";
    public static final String flavor = "changdu";
    public static final int versionCode = 2053;
    public static final String versionName = "3.9.8";
}
