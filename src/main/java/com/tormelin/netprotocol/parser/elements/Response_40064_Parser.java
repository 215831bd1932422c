/*
 * Reads a 40064 response: tab button action and caption strings, then a list of
 * Response_40064_Item elements, the class Response_40064_Item_Parser fills. Response_40021_Parser
 * has the same leading pair.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40064_Parser extends AbsProtocolParser<ProtocolData.Response_40064> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40064 protocol) {
        protocol.tabButtonAction = reader.readString();
        protocol.tabButtonCaption = reader.readString();
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_40064_Item.class).parse(reader);
    }
}
