/*
 * Decodes a Response_1009: bookName, isFinished and pageTotal, then an array of chapter records,
 * an array of AdvertiseUnit and a single DelAdInfo object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1009_Parser extends AbsProtocolParser<ProtocolData.Response_1009> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_1009 protocol) {
        protocol.bookName = reader.readString();
        protocol.isFinished = reader.readInt();
        protocol.pageTotal = reader.readInt();
        // chapterList elements are of type Response_1009_PandaChapterInfoForBinary; the ad array
        // and the DelAdInfo object follow it in that order.
        protocol.chapterList = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1009_PandaChapterInfoForBinary.class).parse(reader);
        protocol.adList = ProtocolParserFactory.createArrayParser(ProtocolData.AdvertiseUnit.class).parse(reader);
        protocol.delAdInfo = ProtocolParserFactory.createParser(ProtocolData.DelAdInfo.class).parse(reader);
    }
}
