/*
 * Fills a GiftUserItem with seven scalar reads, then a list of UserGiftInfo entries that the
 * factory's array parser reads right after userNameHref.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class GiftUserItem_Parser extends AbsProtocolParser<ProtocolData.GiftUserItem> {
    @Override
    public void parse(NetReader reader, ProtocolData.GiftUserItem protocol) {
        protocol.headFrameUrl = reader.readString();
        protocol.headImg = reader.readString();
        // isVip is read as a plain int here, while other parsers in this package read isVip as a
        // string or a boolean.
        protocol.isVip = reader.readInt();
        protocol.levelImgUrl = reader.readString();
        protocol.name = reader.readInt();
        protocol.rank = reader.readInt();
        protocol.userNameHref = reader.readString();
        protocol.gifts = ProtocolParserFactory.createArrayParser(ProtocolData.UserGiftInfo.class).parse(reader);
    }
}
