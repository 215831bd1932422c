/*
 * Holds one constant path string, appsFlyerPath, for AppsFlyer analytics.
 */
package com.tormelin;

public class AppsFlyerConfig {

	public static final String appsFlyerPath ="/appsflyer/analytics";

}
