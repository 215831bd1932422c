/*
 * Reads one Response_1204_Navigation, an element of navigations in Response_1204: an imgUrl
 * string, an isShowRed int, then ndAction and title strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1204_Navigation_Parser extends AbsProtocolParser<ProtocolData.Response_1204_Navigation> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1204_Navigation protocol) {
        protocol.imgUrl = reader.readString();
        protocol.isShowRed = reader.readInt();
        protocol.ndAction = reader.readString();
        protocol.title = reader.readString();
    }
}
