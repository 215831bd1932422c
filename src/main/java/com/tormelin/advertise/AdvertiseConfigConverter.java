/*
 * Converts between AdPlatform and AdFormat pairs and numeric ad type codes, and turns protocol ad
 * lists into AdvertiseLoader.AdvertiseUnit entries. Read-mode items use one code table, which
 * toAdTypeCode mirrors for its fixed pairs. Splash items use a separate table, in which codes 1 to
 * 4 mean TENCENT, BAIDU, TOUTIAO and IFLY splash. Null or empty input yields null rather than an
 * empty list.
 */
package com.tormelin.advertise;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseConfigConverter {

    /**
     * The fixed pairs return codes 1–4 and 100, matching the codes convertReadModeAds reads back.
     */
    public static int toAdTypeCode(AdPlatform platform, AdFormat format) {
        // The fixed pairs are checked before the ordinal formula. A null platform that matches
        // none of them throws at ordinal().
        if (platform == AdPlatform.ADMOB && format == AdFormat.BANNER) {
            return 3;
        }

        if (platform == AdPlatform.ADMOB && format == AdFormat.REWARDED_VIDEO) {
            return 1;
        }

        if (platform == AdPlatform.FACEBOOK && format == AdFormat.NATIVE) {
            return 2;
        }

        if (platform == AdPlatform.BAIDU && format == AdFormat.BANNER) {
            return 4;
        }

        if (platform == AdPlatform.HUAWEI && format == AdFormat.SPLASH) {
            return 100;
        }

        // Every other pair is encoded as platform ordinal × 10000 + format ordinal. For example,
        // ordinals 3 and 2 give 30002. Reordering either enum changes these codes.
        return platform.ordinal() * 10000 + format.ordinal();
    }

    public static List<AdvertiseLoader.AdvertiseUnit> convertReadModeAds(ProtocolData.Response_20002_AdReadMode sdkConfig) {
        AdvertiseLoader.AdvertiseUnit tmp;

        if (sdkConfig == null
                || sdkConfig.unitIds == null
                || sdkConfig.unitIds.size() == 0
        ) {
            return null;
        }

        List<AdvertiseLoader.AdvertiseUnit> list = new ArrayList<>();

        for (ProtocolData.Response_20002_AdUnitItem adItem : sdkConfig.unitIds) {
            tmp = new AdvertiseLoader.AdvertiseUnit();

            // An unknown adType matches no case and leaves adSdkType and adType unset, but the
            // unit is still added with its id.
            switch (adItem.adType) {
                case 1:
                    tmp.adSdkType = AdPlatform.ADMOB;
                    tmp.adType = AdFormat.REWARDED_VIDEO;
                    break;
                case 2:
                    tmp.adSdkType = AdPlatform.FACEBOOK;
                    tmp.adType = AdFormat.NATIVE;
                    break;
                case 3:
                    tmp.adSdkType = AdPlatform.ADMOB;
                    tmp.adType = AdFormat.BANNER;
                    break;
                case 4:
                    tmp.adSdkType = AdPlatform.BAIDU;
                    tmp.adType = AdFormat.BANNER;
                    break;
                case 100:
                    tmp.adSdkType = AdPlatform.HUAWEI;
                    tmp.adType = AdFormat.SPLASH;
                    break;
            }

            // Only the part before the first '|' becomes gdsId, so "abc|def" gives "abc", and a
            // unitId without '|' is kept whole. A null unitId throws.
            String[] ids = adItem.unitId.split("\\|");
            tmp.gdsId = ids[0];

            list.add(tmp);
        }

        return list;
    }

    public static List<AdvertiseLoader.AdvertiseUnit> convertSplashItems(List<ProtocolData.Response_1019_AdItem> adItems) {
        AdvertiseLoader.AdvertiseUnit tmp;

        if (adItems == null
                || adItems.size() == 0
        ) {
            return null;
        }

        List<AdvertiseLoader.AdvertiseUnit> list = new ArrayList<>();

        for (ProtocolData.Response_1019_AdItem adItem : adItems) {
            tmp = new AdvertiseLoader.AdvertiseUnit();

            // Every known code here maps to SPLASH. Unknown codes leave platform and format unset,
            // but the unit is still added.
            switch (adItem.adType) {
                case 1:
                    tmp.adSdkType = AdPlatform.TENCENT;
                    tmp.adType = AdFormat.SPLASH;
                    break;
                case 2:
                    tmp.adSdkType = AdPlatform.BAIDU;
                    tmp.adType = AdFormat.SPLASH;
                    break;
                case 3:
                    tmp.adSdkType = AdPlatform.TOUTIAO;
                    tmp.adType = AdFormat.SPLASH;
                    break;
                case 4:
                    tmp.adSdkType = AdPlatform.IFLY;
                    tmp.adType = AdFormat.SPLASH;
                    break;
            }

            // The ad id is copied as is, unlike read-mode unit ids, which are cut at '|'.
            tmp.gdsId = adItem.adId;

            list.add(tmp);
        }

        return list;
    }
}
