/*
 * Reads a ShopGoods as seven strings followed by one int, in stream order. goodsPrice and
 * newGoodsId are read as strings rather than numbers. recommendId, read last, is the only integer
 * field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopGoods_Parser extends AbsProtocolParser<ProtocolData.ShopGoods> {
    @Override
    public void parse(NetReader reader, ProtocolData.ShopGoods protocol) {
        protocol.goodsGift = reader.readString();
        protocol.goodsImgUrl = reader.readString();
        protocol.goodsName = reader.readString();
        protocol.goodsPrice = reader.readString();
        protocol.labelImgUrl = reader.readString();
        protocol.newGoodsId = reader.readString();
        protocol.platform = reader.readString();
        protocol.recommendId = reader.readInt();
    }
}
