/*
 * Decodes one plug-in entry by reading a single int into its type field; nothing else is consumed
 * from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PlugInData_Parser extends AbsProtocolParser<NdPlugInData.PlugInData> {
    @Override
    public void parse(NetReader reader, NdPlugInData.PlugInData protocol) {
        protocol.type = reader.readInt();
    }
}
