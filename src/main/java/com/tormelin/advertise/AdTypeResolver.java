/*
 * Maps the numeric ad type codes 1 to 4 to the TENCENT, BAIDU, TOUTIAO and IFLY platforms; any
 * other code yields null.
 */
package com.tormelin.advertise;

public class AdTypeResolver {

    public static AdPlatform toAdPlatform(int adType) {
        AdPlatform platform = null;
        switch (adType) {
            case 1:
                platform = AdPlatform.TENCENT;
                break;
            case 2:
                platform = AdPlatform.BAIDU;
                break;
            case 3:
                platform = AdPlatform.TOUTIAO;
                break;
            case 4:
                platform = AdPlatform.IFLY;
                break;
        }

        return platform;
    }
}
