package com.tormelin.advertise;

/**
 * 广告回调，已废弃
 */
@Deprecated
public interface LegacyAdvertiseListener {

    /**
     * 当SDK从广告平台成功拉取广告时调用
     */
    public void onADPresent();

    /**
     * 当SDK加载广告失败时调用
     *
     * @param errorCode 错误码
     */
    public void onADFailed(int errorCode);

    /**
     * 当广告点击时被调用
     */
    public void onADClicked();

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
