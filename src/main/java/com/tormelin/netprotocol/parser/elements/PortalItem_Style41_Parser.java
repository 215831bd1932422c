/*
 * Decodes a style-41 portal item: book link, image and name strings, an int cell type, then mask
 * image and price strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style41_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style41> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style41 protocol) {
        protocol.bookHref = reader.readString();
        protocol.bookImg = reader.readString();
        protocol.bookName = reader.readString();
        protocol.cellType = reader.readInt();
        protocol.maskImg = reader.readString();
        // pricePerThousand is kept as a string, so no numeric parsing or rounding happens here.
        protocol.pricePerThousand = reader.readString();
    }
}
