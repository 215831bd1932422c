/*
 * Reads a Video3TaskInfo: three balance ints, the description and link strings, progress and
 * progressAll, two more strings, and finally the taskItemList array. The factory's array parser
 * decodes that array, reading each element as a Video3TaskDetail.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Video3TaskInfo_Parser extends AbsProtocolParser<ProtocolData.Video3TaskInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Video3TaskInfo protocol) {
        protocol.balanceGift = reader.readInt();
        protocol.balanceJiFen = reader.readInt();
        protocol.balanceMoney = reader.readInt();
        protocol.description = reader.readString();
        protocol.link = reader.readString();
        // progress and progressAll are stored as they arrive. Nothing here checks that progress
        // stays within progressAll.
        protocol.progress = reader.readInt();
        protocol.progressAll = reader.readInt();
        protocol.readTaskRule = reader.readString();
        protocol.title = reader.readString();
        protocol.taskItemList = ProtocolParserFactory.createArrayParser(ProtocolData.Video3TaskDetail.class).parse(reader);
    }
}
