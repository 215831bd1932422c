/*
 * Reads one Response_20002_Tab, an element of chargeTabInfo in Response_20002_AmountNotEnough: two
 * icon url strings, an int type, then one nested Response_20002_ThirdPayment object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_Tab_Parser extends AbsProtocolParser<ProtocolData.Response_20002_Tab> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_Tab protocol) {
        protocol.iconBlackUrl = reader.readString();
        protocol.iconUrl = reader.readString();
        protocol.type = reader.readInt();
        // thirdPaymentInfo is a single object from createParser and is read last, after the scalar
        // fields.
        protocol.thirdPaymentInfo = ProtocolParserFactory.createParser(ProtocolData.Response_20002_ThirdPayment.class).parse(reader);
    }
}
