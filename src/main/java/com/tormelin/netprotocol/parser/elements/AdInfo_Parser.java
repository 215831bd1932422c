/*
 * Fills an AdInfo from the reader with two strings read in turn: the image URL first, then the
 * link URL.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdInfo_Parser extends AbsProtocolParser<ProtocolData.AdInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdInfo protocol) {
        protocol.imgUrl = reader.readString();
        protocol.linkUrl = reader.readString();
    }
}
