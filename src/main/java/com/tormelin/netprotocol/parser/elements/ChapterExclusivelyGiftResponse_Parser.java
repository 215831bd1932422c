/*
 * Fills a ChapterExclusivelyGiftResponse with a string followed by a flag. useExclusivelyGift
 * becomes true only when readBool yields 1, so 0 or any other value means false.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChapterExclusivelyGiftResponse_Parser extends AbsProtocolParser<ProtocolData.ChapterExclusivelyGiftResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChapterExclusivelyGiftResponse protocol) {
        protocol.exclusivelyGiftStr = reader.readString();
        protocol.useExclusivelyGift = reader.readBool() == 1;
    }
}
