/*
 * Reads a 40006 response: a message string, a list of PortalForm elements and one HeroList object.
 * Response_7001_Parser ends with the same form list and hero list pair.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40006_Parser extends AbsProtocolParser<ProtocolData.Response_40006> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40006 protocol) {
        protocol.msg = reader.readString();
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
        // Read once, after the whole form list.
        protocol.heroList = ProtocolParserFactory.createParser(ProtocolData.HeroList.class).parse(reader);
    }
}
