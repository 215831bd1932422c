/*
 * Hands out the ad manager instance from the SDK factory and configures it only once, using an app
 * id read from manifest meta data. getAdManager performs the lookup while uninitialized, then
 * configures under a class lock; afterwards it returns the factory instance unchanged.
 */
package com.tormelin.advertise.toutiao.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.tormelin.AppMetaDataUtil;
import com.tormelin.advertise.toutiao.service.AppDownloadStatusListener;

public class ToutiaoSdkConfig {
    /**
     * Stays empty until the first getAdManager call fills it from meta data, and banner code
     * reports it in every event.
     */
    public static String appId = "";
    private static boolean initialized = false;

    private static void configureManager(TTAdManager ttAdManager, Context applicationContext) {
        ttAdManager.setAppId(appId).isUseTextureView(true)
                .setName("APP测试媒体")
                .setTitleBarTheme(1)
                .setAllowShowNotifiFromSDK(true) //是否允许sdk展示通知栏提示
                .setAllowLandingPageShowWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .openDebugMode()
                .setGlobalAppDownloadListener(new AppDownloadStatusListener(applicationContext))
                .setDirectDownloadNetworkType(4, 3);
    }

    public static TTAdManager getAdManager(Context context) {
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);

        if (!initialized) {
            // This lookup runs outside the lock, so every call made before initialization
            // completes repeats it.
            appId = AppMetaDataUtil.getMetaDataWithPrefix(context, "TOUTIAO_AAP_ID", "toutiao");

            synchronized (ToutiaoSdkConfig.class) {
                // The second check inside the lock stops concurrent first callers from running
                // configureManager twice.
                if (!initialized) {
                    configureManager(ttAdManager, context);
                    initialized = true;
                }
            }
        }

        return ttAdManager;
    }
}
