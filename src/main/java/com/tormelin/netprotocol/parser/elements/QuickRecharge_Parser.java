/*
 * Reads three strings, Chl, DefaultMoney and LeastMoney, into a QuickRecharge; the Response_10011
 * parser obtains its quickRecharge field through the factory for this type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class QuickRecharge_Parser extends AbsProtocolParser<ProtocolData.QuickRecharge> {
    @Override
    public void parse(NetReader reader, ProtocolData.QuickRecharge protocol) {
        protocol.Chl = reader.readString();
        protocol.DefaultMoney = reader.readString();
        protocol.LeastMoney = reader.readString();
    }
}
