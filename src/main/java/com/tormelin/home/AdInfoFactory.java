package com.tormelin.home;

import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseFactory;

public class AdInfoFactory {

    /**
     * Returns a provider when some loaded ad SDK can show a splash ad, else null.
     */
    public static AdInfo create() {
        AdPlatform[] platforms = {AdPlatform.TENCENT, AdPlatform.BAIDU, AdPlatform.TOUTIAO, AdPlatform.IFLY};
        for (AdPlatform platform : platforms) {
            if (AdvertiseFactory.getInstance().isSupport(platform, AdFormat.SPLASH)) {
                return new AdInfo();
            }
        }
        return null;
    }
}
