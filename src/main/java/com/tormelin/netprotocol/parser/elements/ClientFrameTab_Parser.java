/*
 * Fills a ClientFrameTab, the entry type of ClientFrame's tab list, with href and then title, both
 * strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ClientFrameTab_Parser extends AbsProtocolParser<ProtocolData.ClientFrameTab> {
    @Override
    public void parse(NetReader reader, ProtocolData.ClientFrameTab protocol) {
        protocol.href = reader.readString();
        protocol.title = reader.readString();
    }
}
