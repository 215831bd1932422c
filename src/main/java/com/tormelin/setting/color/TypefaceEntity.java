package com.tormelin.setting.color;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PaymentEntity;

/**
 * A font offered by the server: its name and price (0 for free). Bought through its buy URL, it
 * comes as a zip package (type 6) that is unpacked into the font folder.
 */
public class TypefaceEntity implements PaymentEntity {

    private static final int TYPE_ZIP_PACKAGE = 6;

    private final int id;
    private final String name;
    private final int price;
    private final String buyUrl;

    TypefaceEntity(ProtocolData.FontInfo info) {
        id = info.fontId;
        name = info.fontName;
        price = info.price;
        buyUrl = info.downloadUrl;
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public int getType() {
        return TYPE_ZIP_PACKAGE;
    }

    @Override
    public String getBuyUrl() {
        return buyUrl;
    }

    @Override
    public String getChapterId() {
        return null;
    }

    @Override
    public String getChapterNewCode() {
        return null;
    }

    @Override
    public String getBookCode() {
        return null;
    }

    @Override
    public int getTime() {
        return 0;
    }
}
