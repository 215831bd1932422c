/*
 * Fills a GetBuyChaptersInfoResponse with two lists read back to back. The first holds
 * BuyChapterFromAd entries. The second, built by the factory's array parser for Long, goes into
 * items.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class GetBuyChaptersInfoResponse_Parser extends AbsProtocolParser<ProtocolData.GetBuyChaptersInfoResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.GetBuyChaptersInfoResponse protocol) {
        protocol.adItems = ProtocolParserFactory.createArrayParser(ProtocolData.BuyChapterFromAd.class).parse(reader);
        protocol.items = ProtocolParserFactory.createArrayParser(Long.class).parse(reader);
    }
}
