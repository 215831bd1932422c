/*
 * Fills a HeroList whose only field, formList, is a list of PortalForm entries read through the
 * factory's array parser from the reader's current position.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class HeroList_Parser extends AbsProtocolParser<ProtocolData.HeroList> {
    @Override
    public void parse(NetReader reader, ProtocolData.HeroList protocol) {
        protocol.formList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
    }
}
