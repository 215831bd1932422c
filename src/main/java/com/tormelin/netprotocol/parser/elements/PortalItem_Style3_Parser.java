/*
 * Decodes a style-3 portal item as fifteen fields in a fixed wire order: align and hasSort are
 * ints, the rest are strings covering name, author, image, introduction, left and right labels
 * with their links, icons and actions, right info and star.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style3_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style3> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style3 protocol) {
        // Every read advances the shared reader, so adding or dropping a read anywhere in this run
        // shifts all the fields after it.
        protocol.align = reader.readInt();
        protocol.author = reader.readString();
        protocol.cName = reader.readString();
        protocol.hasSort = reader.readInt();
        protocol.img = reader.readString();
        protocol.introduce = reader.readString();
        protocol.left = reader.readString();
        protocol.leftHref = reader.readString();
        protocol.leftIcon = reader.readString();
        protocol.right = reader.readString();
        protocol.rightAction = reader.readString();
        protocol.rightHref = reader.readString();
        protocol.rightIcon = reader.readString();
        protocol.rightInfo = reader.readString();
        protocol.star = reader.readString();
    }
}
