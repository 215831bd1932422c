/*
 * Decodes a Response_1204 as two arrays read back to back: banners of Response_1204_Banners, then
 * navigations of Response_1204_Navigation.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1204_Parser extends AbsProtocolParser<ProtocolData.Response_1204> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1204 protocol) {
        // banners is read before navigations because the reader supplies them in that order;
        // reversing the two lines would give each field the other's data.
        protocol.banners = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1204_Banners.class).parse(reader);
        protocol.navigations = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1204_Navigation.class).parse(reader);
    }
}
