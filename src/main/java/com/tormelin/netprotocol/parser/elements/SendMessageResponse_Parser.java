/*
 * Reads a SendMessageResponse: the string ts, then the 64-bit ts2, then one nested MsgInfo, read
 * last through a single-object parser from the factory.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class SendMessageResponse_Parser extends AbsProtocolParser<ProtocolData.SendMessageResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.SendMessageResponse protocol) {
        protocol.ts = reader.readString();
        protocol.ts2 = reader.readInt64();
        protocol.autoReplyMsg = ProtocolParserFactory.createParser(ProtocolData.MsgInfo.class).parse(reader);
    }
}
