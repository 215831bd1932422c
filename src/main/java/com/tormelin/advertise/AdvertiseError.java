/*
 * Carries the platform, format, app id, unit id, numeric code and message of a failed ad load.
 * AdvertiseLoader builds one with platform and format NONE and code 9999 when no unit in a list
 * can be requested. toString quotes the three string fields.
 */
package com.tormelin.advertise;

public class AdvertiseError {

    /*广告sdk*/
    public AdPlatform adSdkType;
    /*广告类型*/
    public AdFormat adType;

    /*广告平台id*/
    public String adAppId;

    /**
     * 广告id
     */
    public String adUnitId;
    /*平台返回error 统一code*/
    public int errorCode;
    /*错误详细描述*/
    public String errorMessage;

    public AdvertiseError(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId, int errorCode, String errorMessage) {
        this.adSdkType = adSdkType;
        this.adType = adType;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "AdvertiseError{" +
                "adSdkType=" + adSdkType +
                ", adType=" + adType +
                ", adAppId='" + adAppId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
