/*
 * Fills a GiftCoinDetailResponse with a total kept as a string, then a list of GiftCoinItem
 * entries that the factory's array parser reads from the same reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class GiftCoinDetailResponse_Parser extends AbsProtocolParser<ProtocolData.GiftCoinDetailResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.GiftCoinDetailResponse protocol) {
        protocol.total = reader.readString();
        protocol.gifts = ProtocolParserFactory.createArrayParser(ProtocolData.GiftCoinItem.class).parse(reader);
    }
}
