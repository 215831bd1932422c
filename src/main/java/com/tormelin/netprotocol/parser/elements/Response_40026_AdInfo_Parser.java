/*
 * Reads one 40026 ad entry: two strings, imgUrl then jumpUrl; Response_40026_Parser reads a list
 * of these entries into ads.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_40026_AdInfo_Parser extends AbsProtocolParser<ProtocolData.Response_40026_AdInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_40026_AdInfo protocol) {
        protocol.imgUrl = reader.readString();
        protocol.jumpUrl = reader.readString();
    }
}
