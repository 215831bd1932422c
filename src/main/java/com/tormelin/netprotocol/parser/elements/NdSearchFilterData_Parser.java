/*
 * Fills search-filter data with one list, read through the factory's array parser for SearchFilter
 * elements and stored directly in the searchFilters field; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class NdSearchFilterData_Parser extends AbsProtocolParser<NdSearchFilterData> {
    @Override
    public void parse(NetReader reader, NdSearchFilterData protocol) {
        protocol.searchFilters = ProtocolParserFactory.createArrayParser(NdSearchFilterData.SearchFilter.class).parse(reader);
    }
}
