/*
 * Fills a LangInfo with the int langId followed by the langName string, read in that order from
 * the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class LangInfo_Parser extends AbsProtocolParser<ProtocolData.LangInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.LangInfo protocol) {
        protocol.langId = reader.readInt();
        protocol.langName = reader.readString();
    }
}
