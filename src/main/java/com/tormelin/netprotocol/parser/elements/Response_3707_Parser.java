/*
 * Reads a 3707 response: a pay source string followed by three lists, of ChargeBonus,
 * ChargeItem_3707 and ThirdPayInfo elements.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3707_Parser extends AbsProtocolParser<ProtocolData.Response_3707> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_3707 protocol) {
        protocol.paySource = reader.readString();
        protocol.chargeBonusList = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeBonus.class).parse(reader);
        // Each list is read to its end before the next starts, so bonuses, charge items and pay
        // infos must stay in this order.
        protocol.items = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItem_3707.class).parse(reader);
        protocol.payInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.ThirdPayInfo.class).parse(reader);
    }
}
