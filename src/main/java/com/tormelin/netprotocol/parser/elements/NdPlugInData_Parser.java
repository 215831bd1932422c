/*
 * Fills plug-in data with a single list read by the factory's array parser for PlugInData
 * elements; the list goes through the setter instead of a direct field write.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class NdPlugInData_Parser extends AbsProtocolParser<NdPlugInData> {
    @Override
    public void parse(NetReader reader, NdPlugInData protocol) {
        protocol.setDataList(ProtocolParserFactory.createArrayParser(NdPlugInData.PlugInData.class).parse(reader));
    }
}
