/*
 * Reads a 3709 response: strings and ints in fixed order with one 64-bit value among them, then
 * two TicketReturn objects.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3709_Parser extends AbsProtocolParser<ProtocolData.Response_3709> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3709 protocol) {
        protocol.paySource = reader.readString();
        protocol.remark = reader.readString();
        // readInt64 consumes a 64-bit value, wider than the readInt calls used for ticketId and
        // type.
        protocol.seconds = reader.readInt64();
        protocol.subTitle = reader.readString();
        protocol.ticketId = reader.readInt();
        protocol.title = reader.readString();
        protocol.type = reader.readInt();
        protocol.leftTicketReturn = ProtocolParserFactory.createParser(ProtocolData.TicketReturn.class).parse(reader);
        // Same class as leftTicketReturn; the first TicketReturn read becomes left and the second
        // becomes right.
        protocol.rightTicketReturn = ProtocolParserFactory.createParser(ProtocolData.TicketReturn.class).parse(reader);
    }
}
