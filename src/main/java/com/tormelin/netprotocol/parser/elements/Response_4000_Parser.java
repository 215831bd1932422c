/*
 * Reads a 4000 response whose only content is a list of PortalForm elements, the same form type
 * that the 40006, 7001 and 8001 parsers read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_4000_Parser extends AbsProtocolParser<ProtocolData.Response_4000> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_4000 protocol) {
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
    }
}
