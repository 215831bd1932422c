/*
 * Reads a 40071 response: a list of MoneyItem elements followed by one VipRechargeWay object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40071_Parser extends AbsProtocolParser<ProtocolData.Response_40071> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40071 protocol) {
        protocol.listMoney = ProtocolParserFactory.createArrayParser(ProtocolData.MoneyItem.class).parse(reader);
        // A single object read with createParser, only after the whole money list.
        protocol.vipRechargeWay = ProtocolParserFactory.createParser(ProtocolData.VipRechargeWay.class).parse(reader);
    }
}
