/*
 * Fills a GetFontInfoResponse whose single field is a list of FontInfo entries, read through the
 * factory's array parser from the reader's current position.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class GetFontInfoResponse_Parser extends AbsProtocolParser<ProtocolData.GetFontInfoResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.GetFontInfoResponse protocol) {
        protocol.fonts = ProtocolParserFactory.createArrayParser(ProtocolData.FontInfo.class).parse(reader);
    }
}
