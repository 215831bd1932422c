/*
 * Fills a third-party payment response from the reader: five strings in fixed order, then a list
 * of foot-link elements built by the factory's array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_ThirdPayment_Parser extends AbsProtocolParser<ProtocolData.Response_20002_ThirdPayment> {
    @Override
    public void parse(NetReader reader, ProtocolData.Response_20002_ThirdPayment protocol) {
        protocol.charageMoneyTip = reader.readString();
        protocol.chargeDesc = reader.readString();
        protocol.chargeTip = reader.readString();
        protocol.chargeTip2 = reader.readString();
        protocol.chargeUrl = reader.readString();
        // Read last, so the list starts only after all five strings are consumed; moving it
        // earlier would shift every string read that follows it.
        protocol.footLinks = ProtocolParserFactory.createArrayParser(ProtocolData.Response_20002_FootLink.class).parse(reader);
    }
}
