/*
 * Reads one Response_1019_AdItem, the element type of the adList array in Response_1019: a string
 * adId followed by an int adType.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1019_AdItem_Parser extends AbsProtocolParser<ProtocolData.Response_1019_AdItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1019_AdItem protocol) {
        protocol.adId = reader.readString();
        protocol.adType = reader.readInt();
    }
}
