/*
 * Reads a 6660 response: a comment count kept as a string, then a flag that is true only when the
 * read value equals 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_6660_Parser extends AbsProtocolParser<ProtocolData.Response_6660> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_6660 protocol) {
        protocol.commentCount = reader.readString();
        protocol.isAuthor = reader.readBool() == 1;
    }
}
