/*
 * Fills a CheckMsg with the href and message strings, followed by needTips. needTips is read as an
 * int rather than through readBool, so it keeps its raw value.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CheckMsg_Parser extends AbsProtocolParser<ProtocolData.CheckMsg> {
    @Override
    public void parse(NetReader reader, ProtocolData.CheckMsg protocol) {
        protocol.href = reader.readString();
        protocol.message = reader.readString();
        protocol.needTips = reader.readInt();
    }
}
