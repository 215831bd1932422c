/*
 * Reads the detailUrl string, then an array of BookUserReward built by the factory's array parser,
 * into a PortalItem_Style81.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style81_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style81> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style81 protocol) {
        protocol.detailUrl = reader.readString();
        // The array has to follow detailUrl because the reader is consumed in sequence.
        protocol.bookUserRewardInfo = ProtocolParserFactory.createArrayParser(ProtocolData.BookUserReward.class).parse(reader);
    }
}
