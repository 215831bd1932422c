/*
 * Base ad holding platform, app id, unit id and format; release does nothing and isReady returns
 * false unless a subclass overrides them.
 */
package com.tormelin.advertise;

public class AdvertiseBase {
    /**
     * 广告sdk
     */
    public AdPlatform adSdkType;
    /**
     * (sdk)广告id
     */
    public String adAppId;

    /**
     * 广告id
     */
    public String adUnitId;

    /**
     * 广告类型
     */
    public AdFormat adType;

    public void release() {

    }

    /**
     * @return 广告是否准备好可以显示
     */
    public boolean isReady() {
        return false;
    }
}
