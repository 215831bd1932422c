/*
 * Reads a TicketReturn as four strings. baseNum and extNum arrive as strings, not numbers, and are
 * kept that way. The two titles follow them in stream order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class TicketReturn_Parser extends AbsProtocolParser<ProtocolData.TicketReturn> {
    @Override
    public void parse(NetReader reader, ProtocolData.TicketReturn protocol) {
        protocol.baseNum = reader.readString();
        protocol.extNum = reader.readString();
        protocol.extTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
