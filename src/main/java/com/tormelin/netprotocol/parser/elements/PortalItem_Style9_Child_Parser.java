/*
 * Decodes one PortalItem_Style9_Child, the element type of the childList array in
 * PortalItem_Style9, as six strings and one int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style9_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style9_Child> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style9_Child protocol) {
        protocol.commentID = reader.readString();
        protocol.content = reader.readString();
        protocol.href = reader.readString();
        protocol.replyHref = reader.readString();
        // score is read as an int between replyHref and toName; the other six values are strings.
        protocol.score = reader.readInt();
        protocol.toName = reader.readString();
        protocol.userName = reader.readString();
    }
}
