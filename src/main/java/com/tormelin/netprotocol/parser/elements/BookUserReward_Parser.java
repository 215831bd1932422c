/*
 * Fills a BookUserReward with five strings and one int: head frame, head image, VIP value, money,
 * nickname and welcome speech, in sequence.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BookUserReward_Parser extends AbsProtocolParser<ProtocolData.BookUserReward> {
    @Override
    public void parse(NetReader reader, ProtocolData.BookUserReward protocol) {
        protocol.headFrame = reader.readString();
        protocol.headImg = reader.readString();
        // isVip is read as a string, not through readBool, so no boolean conversion happens.
        protocol.isVip = reader.readString();
        protocol.money = reader.readInt();
        protocol.nick = reader.readString();
        protocol.welcomeSpeech = reader.readString();
    }
}
