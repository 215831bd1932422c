/*
 * Fills a multi-buy check response from the network reader: six scalar fields in a fixed order,
 * then a nested check message decoded by the factory's parser for that type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class MultiBuyCheckResponse_Parser extends AbsProtocolParser<ProtocolData.MultiBuyCheckResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.MultiBuyCheckResponse protocol) {
        protocol.admob = reader.readString();
        protocol.giftMoney = reader.readInt();
        protocol.imgUrl = reader.readString();
        protocol.linkUrl = reader.readString();
        protocol.money = reader.readInt();
        protocol.need = reader.readString();
        // Read last, so the nested message starts right after the need string; the factory parser
        // returns the decoded object.
        protocol.item = ProtocolParserFactory.createParser(ProtocolData.CheckMsg.class).parse(reader);
    }
}
