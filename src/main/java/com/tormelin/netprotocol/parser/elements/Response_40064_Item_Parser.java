/*
 * Reads one 40064 item: eight strings and one int in fixed order, with the int for isVip fourth,
 * between img and levelImgUrl.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_40064_Item_Parser extends AbsProtocolParser<ProtocolData.Response_40064_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40064_Item protocol) {
        protocol.giftImg = reader.readString();
        protocol.headFrameUrl = reader.readString();
        protocol.img = reader.readString();
        protocol.isVip = reader.readInt();
        protocol.levelImgUrl = reader.readString();
        // rewardCoin is read as a string, unlike the int coin read by Response_40010_Parser.
        protocol.rewardCoin = reader.readString();
        protocol.statInfo = reader.readString();
        protocol.userName = reader.readString();
        protocol.userNameHref = reader.readString();
    }
}
