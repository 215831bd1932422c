package com.tormelin.advertise;

/**
 * 广告回调接口
 */
public interface AdvertiseEventListener {
    /**
     * 广告开始加载
     */
    void onAdStarted();

    /**
     * 广告打开
     */
    void onAdOpened();

    /**
     * admob广告下发
     * 如果admobid不为空则上传数据
     */
    void onAdmobRequest(String admobID, String errMsg, int adType);

    /**
     * 广告跳过
     */
    void onAdSkipped();

    /**
     * 广告错误
     */
    void onAdError(int errorCode, String errorMessage);

    /**
     * 广告加载完成
     */
    void onAdLoaded();

    /**
     * 广告关闭
     */
    void onAdClosed();

}
