/*
 * Fills a BuyChapterFromAd with a 64-bit chapter ID, then a flag that is true only when readBool
 * returns exactly 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BuyChapterFromAd_Parser extends AbsProtocolParser<ProtocolData.BuyChapterFromAd> {
    @Override
    public void parse(NetReader reader, ProtocolData.BuyChapterFromAd protocol) {
        protocol.chapterId = reader.readInt64();
        protocol.invalid = reader.readBool() == 1;
    }
}
