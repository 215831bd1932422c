/*
 * Reads a 50037 response: an int maxId, then a list of Response_50037_TicketItem elements, the
 * class Response_50037_TicketItem_Parser fills.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_50037_Parser extends AbsProtocolParser<ProtocolData.Response_50037> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_50037 protocol) {
        protocol.maxId = reader.readInt();
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_50037_TicketItem.class).parse(reader);
    }
}
