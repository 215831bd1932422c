/*
 * Decodes a Response_1019: an int adType, a string gdsId, then an array of Response_1019_AdItem.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1019_Parser extends AbsProtocolParser<ProtocolData.Response_1019> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1019 protocol) {
        // The top-level adType is read before gdsId, whereas each item reads its own adType after
        // its adId.
        protocol.adType = reader.readInt();
        protocol.gdsId = reader.readString();
        protocol.adList = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1019_AdItem.class).parse(reader);
    }
}
