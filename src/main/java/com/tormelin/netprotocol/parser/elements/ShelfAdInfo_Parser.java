/*
 * Reads bookshelf ad settings from the network stream in fixed wire order: id, spacing count,
 * position index, remove-ad URL, an ad list, then the remove-ad flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ShelfAdInfo_Parser extends AbsProtocolParser<ProtocolData.ShelfAdInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.ShelfAdInfo protocol) {
        protocol.id = reader.readInt();
        protocol.everyNum = reader.readInt();
        protocol.positionIndex = reader.readInt();
        protocol.delAdUrl = reader.readString();
        protocol.admobAdList = ProtocolParserFactory.createArrayParser(ProtocolData.AdmobAdDto.class).parse(reader);
        // The boolean arrives as a number, and only the value 1 counts as true.
        protocol.isShowDelAd = reader.readBool() == 1;
    }
}
