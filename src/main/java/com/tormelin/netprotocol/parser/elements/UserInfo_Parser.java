/*
 * Reads a UserInfo: four strings, two flags, then isVip, nick, sex and vipLv. isVip stays a plain
 * int, unlike isFollow and isMyself, which become booleans.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class UserInfo_Parser extends AbsProtocolParser<ProtocolData.UserInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.UserInfo protocol) {
        protocol.expImg = reader.readString();
        protocol.headFrameUrl = reader.readString();
        protocol.headImg = reader.readString();
        protocol.introduction = reader.readString();
        // A flag is true only for a raw value of 1. Any other value gives false.
        protocol.isFollow = reader.readBool() == 1;
        protocol.isMyself = reader.readBool() == 1;
        protocol.isVip = reader.readInt();
        protocol.nick = reader.readString();
        protocol.sex = reader.readInt();
        protocol.vipLv = reader.readInt();
    }
}
