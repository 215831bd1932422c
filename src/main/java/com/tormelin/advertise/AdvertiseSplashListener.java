package com.tormelin.advertise;

/**
 * 广告回调
 */
public interface AdvertiseSplashListener extends AdvertiseExtendedListener {


    /**
     * 当广告显示结束后调用
     */
    public void onADDismissed();

    /**
     * 广告倒计时回调
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    public void onADTick(long millisUntilFinished);
}
