/*
 * Decodes a Response_20002_AmountNotEnough: eight strings in alphabetical order of field name,
 * then an array of Response_20002_Tab and an array of Response_20002_FootLink.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_AmountNotEnough_Parser extends AbsProtocolParser<ProtocolData.Response_20002_AmountNotEnough> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_AmountNotEnough protocol) {
        protocol.charageMoneyTip = reader.readString();
        protocol.chargeDesc = reader.readString();
        protocol.chargeTip = reader.readString();
        protocol.chargeTip2 = reader.readString();
        protocol.chargeUrl = reader.readString();
        protocol.fewLines = reader.readString();
        protocol.newShopScreen = reader.readString();
        protocol.separator = reader.readString();
        // Both arrays follow all eight strings, tabs before foot links; each Tab element itself
        // ends with a nested Response_20002_ThirdPayment object.
        protocol.chargeTabInfo = ProtocolParserFactory.createArrayParser(ProtocolData.Response_20002_Tab.class).parse(reader);
        protocol.footLinks = ProtocolParserFactory.createArrayParser(ProtocolData.Response_20002_FootLink.class).parse(reader);
    }
}
