/*
 * Reads a SearchFilter: its display name, then its select mode, then the array of SearchFilterInfo
 * entries, which the factory's array parser decodes one element at a time.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * selectModel is an int on the wire: 0 radio, 1 multiple.
 */
public class SearchFilter_Parser extends AbsProtocolParser<NdSearchFilterData.SearchFilter> {
    @Override
    public void parse(NetReader reader, NdSearchFilterData.SearchFilter protocol) {
        protocol.showFormName = reader.readString();
        // Any value other than 1 falls back to RADIO, unknown values included.
        protocol.selectModel = reader.readInt() == 1 ? NdDataConst.SelectModel.MULTIPLE : NdDataConst.SelectModel.RADIO;
        protocol.searchFilterInfos = ProtocolParserFactory.createArrayParser(NdSearchFilterData.SearchFilterInfo.class).parse(reader);
    }
}
