/*
 * Reads one chapter record for Response_1009: chapterId, chapterName and chapterUrl strings, an
 * int isCharge, an itemId string and an int price, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1009_PandaChapterInfoForBinary_Parser extends AbsProtocolParser<ProtocolData.Response_1009_PandaChapterInfoForBinary> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1009_PandaChapterInfoForBinary protocol) {
        protocol.chapterId = reader.readString();
        protocol.chapterName = reader.readString();
        protocol.chapterUrl = reader.readString();
        // isCharge and price are the only int fields; the rest are strings.
        protocol.isCharge = reader.readInt();
        protocol.itemId = reader.readString();
        protocol.price = reader.readInt();
    }
}
