/*
 * Decodes one style-5 image entry by reading a single string into its Img field; it is the element
 * type of the style-5 item's image list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style5_Img_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style5_Img> {
    @Override
    public void parse(NetReader reader, ProtocolData.PortalItem_Style5_Img protocol) {
        protocol.Img = reader.readString();
    }
}
