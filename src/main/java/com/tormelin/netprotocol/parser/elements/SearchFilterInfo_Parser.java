/*
 * Reads an NdSearchFilterData.SearchFilterInfo as two strings followed by one flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SearchFilterInfo_Parser extends AbsProtocolParser<NdSearchFilterData.SearchFilterInfo> {
    @Override
    public void parse(NetReader reader, NdSearchFilterData.SearchFilterInfo protocol) {
        protocol.name = reader.readString();
        protocol.href = reader.readString();
        // The entry counts as selected only when the raw value is exactly 1. A value of 0, 2 or
        // anything else gives false.
        protocol.isSelected = reader.readBool() == 1;
    }
}
