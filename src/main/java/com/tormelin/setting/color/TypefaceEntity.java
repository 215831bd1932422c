package com.tormelin.setting.color;

import com.tormelin.netprotocol.ProtocolData;

/** A font offered by the server: its name, price (0 for free), image and download address. */
public class TypefaceEntity {

    private final String name;
    private final int price;
    private final String imageUrl;
    private final String downloadUrl;
    private final boolean bought;

    TypefaceEntity(ProtocolData.FontInfo info) {
        name = info.fontName;
        price = info.price;
        imageUrl = info.fontImg;
        downloadUrl = info.downloadUrl;
        bought = info.hasBuy;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isBought() {
        return bought;
    }
}
