/*
 * Reads one 50037 ticket item: six strings, an int id, two strings and a final int, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_50037_TicketItem_Parser extends AbsProtocolParser<ProtocolData.Response_50037_TicketItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_50037_TicketItem protocol) {
        protocol.couponExtIcon = reader.readString();
        protocol.couponRemark = reader.readString();
        protocol.desc = reader.readString();
        // The time fields and money are kept as the strings read; this parser does no conversion.
        protocol.endTime = reader.readString();
        protocol.expireTime = reader.readString();
        protocol.extText = reader.readString();
        protocol.iD = reader.readInt();
        protocol.money = reader.readString();
        protocol.name = reader.readString();
        protocol.needCharge = reader.readInt();
    }
}
