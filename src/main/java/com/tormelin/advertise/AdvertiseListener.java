package com.tormelin.advertise;

/**
 * 回调接口
 */
public interface AdvertiseListener<T extends AdvertiseBase> {

    /**
     * 当SDK从广告平台拉取成功时调用
     */
    void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId);

    /**
     * 当SDK加载广告失败时调用
     *
     * @param error 包括失败原因代码和失败原因描述
     */
    void onError(AdvertiseError error);

    /**
     * 当广告准备加载(加载中)时调用
     */
    void onAdvertiseReady(T advertiseBase);
}
