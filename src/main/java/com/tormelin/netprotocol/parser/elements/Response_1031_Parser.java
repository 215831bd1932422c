/*
 * Decodes a Response_1031 as a single array of Response_1031_Item, obtained from the factory's
 * array parser and stored in items.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1031_Parser extends AbsProtocolParser<ProtocolData.Response_1031> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1031 protocol) {
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1031_Item.class).parse(reader);
    }
}
