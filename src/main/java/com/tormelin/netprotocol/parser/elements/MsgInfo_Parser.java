/*
 * Fills a MsgInfo from fourteen sequential reads that mix strings, ints and 64-bit ints. msgid,
 * touid, ts2 and uid use readInt64, while isvip, source and type use readInt.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class MsgInfo_Parser extends AbsProtocolParser<ProtocolData.MsgInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.MsgInfo protocol) {
        protocol.act = reader.readString();
        protocol.badge = reader.readString();
        protocol.head = reader.readString();
        protocol.headFrameUrl = reader.readString();
        protocol.isvip = reader.readInt();
        protocol.msg = reader.readString();
        protocol.msgid = reader.readInt64();
        protocol.nick = reader.readString();
        protocol.source = reader.readInt();
        protocol.touid = reader.readInt64();
        // ts is read as a string, and ts2, read right after it, is a 64-bit int.
        protocol.ts = reader.readString();
        protocol.ts2 = reader.readInt64();
        protocol.type = reader.readInt();
        protocol.uid = reader.readInt64();
    }
}
