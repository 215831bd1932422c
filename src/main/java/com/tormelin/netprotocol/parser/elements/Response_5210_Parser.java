/*
 * Reads a 5210 response whose only content is one Video3TaskInfo object, read by the factory's
 * single-object parser and stored in video3TaskInfo.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_5210_Parser extends AbsProtocolParser<ProtocolData.Response_5210> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_5210 protocol) {
        protocol.video3TaskInfo = ProtocolParserFactory.createParser(ProtocolData.Video3TaskInfo.class).parse(reader);
    }
}
