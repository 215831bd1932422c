/*
 * Reads one 6011 device entry: two strings, a flag, a last-login string and an int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_6011_Item_Parser extends AbsProtocolParser<ProtocolData.Response_6011_Item> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_6011_Item protocol) {
        protocol.deviceGuid = reader.readString();
        protocol.deviceName = reader.readString();
        // Only exactly 1 sets isBlock; 0 or any other value gives false.
        protocol.isBlock = reader.readBool() == 1;
        protocol.lastLoginTime = reader.readString();
        protocol.mt = reader.readInt();
    }
}
