/*
 * Fills a GiftCoinItem, one entry of GiftCoinDetailResponse's gifts list, with the source string,
 * the num int and the endTime string, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class GiftCoinItem_Parser extends AbsProtocolParser<ProtocolData.GiftCoinItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.GiftCoinItem protocol) {
        protocol.source = reader.readString();
        protocol.num = reader.readInt();
        protocol.endTime = reader.readString();
    }
}
