package com.tormelin;

import android.content.Context;

/**
 * Build number and the request constants and web page urls of the client, read from the
 * package, AppConfig and resources. Runs after AppConfig.initConfig.
 */
public class ClientConstants {
    public static int buildVersionCode;

    public static void initUrls() {
        Context context = ApplicationInit.appContext;
        buildVersionCode = AppMetaDataUtil.getVersionCode(context);
        AppConstants.initUrls();
        AppConstants.DEFAULT_PAGE_SIZE = AppConfig.clientAppLan;
        AppConstants.DEFAULT_TIMEOUT_MS = AppConfig.clientAppId;
        AppConstants.APP_VERSION = AppConstants.VERSION = AppMetaDataUtil.getVersionName(context);
        AppConstants.URL_LAZY_FIND_BOOK = AppConfig.lazyer;
        AppConstants.URL_MORE_GAMES = AppConstants.gameCenterUrl = AppConfig.shelfGameCenter;
    }
}
