/*
 * Fills a DelAdInfo with remark and URL strings, then isShowDelAd. The flag is true only when
 * readBool returns exactly 1 and false for any other value.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class DelAdInfo_Parser extends AbsProtocolParser<ProtocolData.DelAdInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.DelAdInfo protocol) {
        protocol.delAdRemark = reader.readString();
        protocol.delAdUrl = reader.readString();
        protocol.isShowDelAd = reader.readBool() == 1;
    }
}
