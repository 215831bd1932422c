package com.tormelin.advertise;

/**
 * Ad and attribution platforms. Ordinals are sent as network types, so new values go at the end.
 */
public enum AdPlatform {
    NONE, TENCENT, BAIDU, TOUTIAO, IFLY, ADMOB, FACEBOOK, HUAWEI, GOOGLE, SELF, SENSETIME, TUIA,
    ADJUST, APPSFLYER, KOCHAVA, CLIPBOARD
}
