/*
 * Fills a BonusCardLabelInfo with three consecutive strings: ndaction, subTitle and title. Since
 * all three share one type, a misordering would not fail but would silently swap text between
 * fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BonusCardLabelInfo_Parser extends AbsProtocolParser<ProtocolData.BonusCardLabelInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.BonusCardLabelInfo protocol) {
        protocol.ndaction = reader.readString();
        protocol.subTitle = reader.readString();
        protocol.title = reader.readString();
    }
}
