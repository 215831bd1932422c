/*
 * Holds fixed build settings: a debug switch that is off, the package name string and the build
 * type string.
 */
package com.tormelin.frame;

public final class AppConfig {

    /**
     * 用于区分开发模式、生产模式
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.tormelin.frame";

    /**
     * buildType
     */
    public static final String BUILD_TYPE = "release";

}
