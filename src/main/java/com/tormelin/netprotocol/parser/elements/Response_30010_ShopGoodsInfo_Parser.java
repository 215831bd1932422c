/*
 * Fills a shop goods response from the reader: a flag, three recommendation strings, then a list
 * of ShopGoods elements, each taken in stream order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_30010_ShopGoodsInfo_Parser extends AbsProtocolParser<ProtocolData.Response_30010_ShopGoodsInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_30010_ShopGoodsInfo protocol) {
        // readBool yields a number, and only exactly 1 sets isShow, so 0 or any other value such
        // as 2 gives false.
        protocol.isShow = reader.readBool() == 1;
        protocol.recommendLink = reader.readString();
        protocol.recommendName = reader.readString();
        protocol.recommendSubName = reader.readString();
        protocol.shopGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
    }
}
