/*
 * Fills a Response_9002 with an int flag, then two arrays, each decoded by an array parser that
 * the factory builds for its element type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_9002_Parser extends AbsProtocolParser<ProtocolData.Response_9002> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_9002 protocol) {
        protocol.isSortAsc = reader.readInt();
        // The arrays come in a fixed order, controls then formList. Swapping these lines would
        // decode each array with the other's element type.
        protocol.controls = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style7.class).parse(reader);
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
    }
}
