/*
 * Fills a BuyResponse in two phases. First it reads twelve flat ints and strings. Then it reads
 * three nested values, each parsed from the same reader right after the one before: an
 * AdmobAdDto20018, a Response_20002_AmountNotEnough and a list of MulityWMLInfo.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class BuyResponse_Parser extends AbsProtocolParser<ProtocolData.BuyResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.BuyResponse protocol) {
        protocol.admob = reader.readString();
        protocol.downloadUrl = reader.readString();
        protocol.giftMoney = reader.readInt();
        protocol.imgUrl = reader.readString();
        protocol.linkUrl = reader.readString();
        protocol.message = reader.readString();
        protocol.money = reader.readInt();
        protocol.need = reader.readString();
        protocol.speedDescription = reader.readString();
        protocol.speedDetailedDescription = reader.readString();
        protocol.statues = reader.readString();
        protocol.type = reader.readInt();
        // Each nested object continues from the reader's current position, so nested parsing can
        // only begin once all twelve flat fields have been consumed.
        protocol.admobAdNew = ProtocolParserFactory.createParser(ProtocolData.AdmobAdDto20018.class).parse(reader);
        protocol.forAmountNotEnough = ProtocolParserFactory.createParser(ProtocolData.Response_20002_AmountNotEnough.class).parse(reader);
        protocol.pandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
    }
}
