/*
 * Decodes a style-50 portal item: an action string, a cID string, two selection columns of
 * name/value pairs, then a list of nested portal forms.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.util.ArrayList;

public class PortalItem_Style50_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style50> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style50 protocol) {
        protocol.action = reader.readString();
        protocol.cID = reader.readString();
        protocol.selectCol1 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style50_Child.class).parse(reader);
        protocol.selectCol2 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style50_Child.class).parse(reader);
        // Forms are read with the factory's PortalForm array parser, so each nested form is
        // decoded in full before the next one begins.
        ArrayList<ProtocolData.PortalForm> subForms = ProtocolParserFactory.createArrayParser(ProtocolData.PortalForm.class).parse(reader);
        // The list is copied into an array; a null result stays null, and an empty list becomes a
        // zero-length array.
        protocol.subForms = subForms == null ? null : subForms.toArray(new ProtocolData.PortalForm[0]);
    }
}
