/*
 * Reads a 7001 response: two ints, a message string, a list of PortalForm elements and one
 * HeroList object, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_7001_Parser extends AbsProtocolParser<ProtocolData.Response_7001> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_7001 protocol) {
        protocol.actionNewCount = reader.readInt();
        protocol.actionNewStatus = reader.readInt();
        protocol.message = reader.readString();
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
        // Same trailing form list and hero list as Response_40006_Parser.
        protocol.heroList = ProtocolParserFactory.createParser(ProtocolData.HeroList.class).parse(reader);
    }
}
