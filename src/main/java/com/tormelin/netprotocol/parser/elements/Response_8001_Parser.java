/*
 * Reads an 8001 response: a string, a raw byte block, a flag, a string, an int, a title, a list of
 * PortalForm elements and a single reply summary.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_8001_Parser extends AbsProtocolParser<ProtocolData.Response_8001> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_8001 protocol) {
        protocol.buttonAction = reader.readString();
        // a complete 9002 response, header included
        protocol.data = reader.readBytes();
        // Only exactly 1 sets firstShare; any other value gives false.
        protocol.firstShare = reader.readBool() == 1;
        protocol.focusFormName = reader.readString();
        protocol.headButton = reader.readInt();
        protocol.title = reader.readString();
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
        // The reply summary is read last, as the class Response_8001_MyReplyInfo_Parser fills.
        protocol.unReadReply = ProtocolParserFactory.createParser(ProtocolData.Response_8001_MyReplyInfo.class).parse(reader);
    }
}
