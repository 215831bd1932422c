/*
 * Reads a VipLabelInfo: one flag, then three strings, ndaction, subTitle and title.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipLabelInfo_Parser extends AbsProtocolParser<ProtocolData.VipLabelInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.VipLabelInfo protocol) {
        // This isVip is true only for a raw value of 1. UserInfo, by contrast, keeps its isVip as
        // an int.
        protocol.isVip = reader.readBool() == 1;
        protocol.ndaction = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
