/*
 * Turns server ad descriptions from ProtocolData into AdvertiseLoader.AdvertiseUnit lists, mapping
 * numeric platform and format codes to the AdPlatform and AdFormat enums. The single-DTO methods
 * return a one-element list with ratio left at 0. The list methods keep input order, which
 * AdvertiseLoader treats as priority. The to*Code and to* method pairs are the two directions of
 * the same code tables.
 */
package com.tormelin.advertise;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseConverter {
    /**
     * On the DTO, adType holds the platform code and adShowType holds the format code; unitID
     * becomes gdsId.
     */
    public static List<AdvertiseLoader.AdvertiseUnit> convertAdmobDto20018(ProtocolData.AdmobAdDto20018 ad20018) {
        List<AdvertiseLoader.AdvertiseUnit> newList = new ArrayList<>();
        AdvertiseLoader.AdvertiseUnit advertiseData = new AdvertiseLoader.AdvertiseUnit();
        advertiseData.gdsId = ad20018.unitID;
        advertiseData.adSdkType = toSdkType(ad20018.adType);
        advertiseData.adType = toAdType(ad20018.adShowType);
        newList.add(advertiseData);
        return newList;
    }

    /**
     * Same mapping as convertAdmobDto20018, applied to the other DTO type.
     */
    public static List<AdvertiseLoader.AdvertiseUnit> convertAdmobDto(ProtocolData.AdmobAdDto ad20018) {
        List<AdvertiseLoader.AdvertiseUnit> newList = new ArrayList<>();
        AdvertiseLoader.AdvertiseUnit advertiseData = new AdvertiseLoader.AdvertiseUnit();
        advertiseData.gdsId = ad20018.unitID;
        advertiseData.adSdkType = toSdkType(ad20018.adType);
        advertiseData.adType = toAdType(ad20018.adShowType);
        newList.add(advertiseData);
        return newList;
    }

    /**
     * A null list yields an empty list rather than null, and requestAdvertise returns quietly on
     * an empty list, so the result can be passed straight on.
     */
    public static List<AdvertiseLoader.AdvertiseUnit> convertAdvertiseUnits(List<ProtocolData.AdvertiseUnit> units) {
        List<AdvertiseLoader.AdvertiseUnit> newList = new ArrayList<>();
        if (units != null) {
            for (ProtocolData.AdvertiseUnit unit : units) {
                AdvertiseLoader.AdvertiseUnit ad = new AdvertiseLoader.AdvertiseUnit();
                ad.adSdkType = toSdkType(unit.adsdkType);
                ad.adType = toAdType(unit.adType);
                ad.gdsId = unit.gdsId;
                ad.ratio = unit.ratio;
                newList.add(ad);
            }
        }
        return newList;
    }

    /**
     * Same as convertAdvertiseUnits, but the unit id comes from adId; a null list gives an empty
     * list.
     */
    public static List<AdvertiseLoader.AdvertiseUnit> convertAdmobInfos(List<ProtocolData.AdmobInfo> infos) {
        List<AdvertiseLoader.AdvertiseUnit> newList = new ArrayList<>();
        if (infos != null) {
            for (ProtocolData.AdmobInfo info : infos) {
                AdvertiseLoader.AdvertiseUnit adItem = new AdvertiseLoader.AdvertiseUnit();
                adItem.adSdkType = toSdkType(info.adSdkType);
                adItem.adType = toAdType(info.adType);
                adItem.gdsId = info.adId;
                adItem.ratio = info.ratio;
                newList.add(adItem);
            }
        }
        return newList;
    }

    /**
     * Unlike the other list converters, this needs a non-null list; ratio stays 0 for every unit.
     */
    public static List<AdvertiseLoader.AdvertiseUnit> convertAdmobList(List<ProtocolData.AdmobAdDto> ads) {
        List<AdvertiseLoader.AdvertiseUnit> newList = new ArrayList<>();
        for (ProtocolData.AdmobAdDto ad : ads) {
            AdvertiseLoader.AdvertiseUnit advertiseData = new AdvertiseLoader.AdvertiseUnit();
            advertiseData.gdsId = ad.unitID;
            advertiseData.adSdkType = toSdkType(ad.adType);
            advertiseData.adType = toAdType(ad.adShowType);
            newList.add(advertiseData);
        }
        return newList;
    }

    /*广告转换*/

    public static int toSdkTypeCode(AdPlatform code) {
        // Switching on a null enum throws NullPointerException, so code must be non-null. NONE and
        // any unlisted constant give 0, and 9 is never produced.
        switch (code) {
            case TENCENT:
                return 1;
            case BAIDU:
                return 2;
            case TOUTIAO:
                return 3;
            case SENSETIME:
                return 4;
            case IFLY:
                return 5;
            case SELF:
                return 6;
            case ADMOB:
                return 7;
            case TUIA:
                return 8;
            case FACEBOOK:
                return 10;
            case HUAWEI:
                return 100;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Inverse of toSdkTypeCode for 1 to 8, 10 and 100. Every other value, including the 0 produced
     * for NONE, returns null rather than NONE, so NONE does not survive a round trip.
     */
    public static AdPlatform toSdkType(int code) {
        switch (code) {
            case 1:
                return AdPlatform.TENCENT;
            case 2:
                return AdPlatform.BAIDU;
            case 3:
                return AdPlatform.TOUTIAO;
            case 4:
                return AdPlatform.SENSETIME;
            case 5:
                return AdPlatform.IFLY;
            case 6:
                return AdPlatform.SELF;
            case 7:
                return AdPlatform.ADMOB;
            case 8:
                return AdPlatform.TUIA;
            case 10:
                return AdPlatform.FACEBOOK;
            case 100:
                return AdPlatform.HUAWEI;
            default:
                return null;
        }
    }

    /**
     * code must be non-null; NONE and unlisted constants give 0.
     */
    public static int toAdTypeCode(AdFormat code) {
        switch (code) {
            case BANNER:
                return 1;
            case NATIVE:
                return 2;
            case REWARDED_VIDEO:
                return 3;
            case SPLASH:
                return 4;
            case NATIVE_VIDEO:
                return 5;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Inverse of toAdTypeCode for 1 to 5; 0 and unknown codes return null, which isAnySupported
     * and requestSingle treat as unusable units.
     */
    public static AdFormat toAdType(int code) {
        switch (code) {
            case 1:
                return AdFormat.BANNER;
            case 2:
                return AdFormat.NATIVE;
            case 3:
                return AdFormat.REWARDED_VIDEO;
            case 4:
                return AdFormat.SPLASH;
            case 5:
                return AdFormat.NATIVE_VIDEO;
            default:
                return null;
        }
    }
}
