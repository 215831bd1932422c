/*
 * Fills a FontInfo, the entry type of GetFontInfoResponse's fonts list, from six reads. hasBuy is
 * true only for a read value of 1, and price is a plain int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class FontInfo_Parser extends AbsProtocolParser<ProtocolData.FontInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.FontInfo protocol) {
        protocol.downloadUrl = reader.readString();
        protocol.fontId = reader.readInt();
        protocol.fontImg = reader.readString();
        protocol.fontName = reader.readString();
        protocol.hasBuy = reader.readBool() == 1;
        protocol.price = reader.readInt();
    }
}
