/*
 * Decodes a Response_10301: the paySource string, then the chargeItems array of
 * Response_10301_ChargeItem through the factory's array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10301_Parser extends AbsProtocolParser<ProtocolData.Response_10301> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_10301 protocol) {
        protocol.paySource = reader.readString();
        // The array follows paySource in the stream, so the two reads have to keep this order.
        protocol.chargeItems = ProtocolParserFactory.createArrayParser(ProtocolData.Response_10301_ChargeItem.class).parse(reader);
    }
}
