/*
 * Holds the banner list from the navigation response and returns one banner per call, cycling
 * through the list in order.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class BannerRotator implements PersonalContract.PersonalModel {
    public List<ProtocolData.Response_1204_Banners> banners;
    public int index = 0;

    @Override
    public ProtocolData.Response_1204_Banners nextBanner() {
        if (banners == null || banners.isEmpty()) {
            return null;
        }
        // The index advances before the read, so with three banners the calls after setBanners
        // return 1, 2, 0, 1.
        index = (index + 1)  % banners.size();
        return banners.get(index);
    }

    @Override
    public void setBanners(List<ProtocolData.Response_1204_Banners> banners) {
        this.index = 0;
        this.banners = banners;
    }
}
