/*
 * Adds skip and reward notifications, each carrying platform, format, app id and unit id.
 */
package com.tormelin.advertise;

/**
 * 回调接口
 */
public interface AdvertiseFullListener extends AdvertiseExtendedListener {

    void onAdvertiseSkipped(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId);

    void onAdvertiseRewarded(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId);
}
