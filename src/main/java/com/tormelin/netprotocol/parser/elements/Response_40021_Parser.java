/*
 * Reads a 40021 response: a tab button action and caption, then a list of GiftUserItem elements.
 * Response_40064_Parser reads the same two leading strings before its own item list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40021_Parser extends AbsProtocolParser<ProtocolData.Response_40021> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40021 protocol) {
        protocol.tabButtonAction = reader.readString();
        protocol.tabButtonCaption = reader.readString();
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.GiftUserItem.class).parse(reader);
    }
}
