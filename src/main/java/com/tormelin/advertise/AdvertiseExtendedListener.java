package com.tormelin.advertise;

/**
 * 回调接口
 */
public interface AdvertiseExtendedListener extends AdvertiseListener {

    /**
     * 广告显示回调
     *
     * @param adSdkType 广告来源平台
     */
    void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId);

    /**
     * 广告点击回调
     *
     * @param adSdkType 广告来源平台
     */
    void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId);

}
