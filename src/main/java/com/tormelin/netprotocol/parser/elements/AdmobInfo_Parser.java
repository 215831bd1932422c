/*
 * Fills an AdmobInfo from the reader. It reads the adId string first, then three ints for SDK
 * type, ad type and ratio. Swapping any two reads would misalign the fields that follow.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobInfo_Parser extends AbsProtocolParser<ProtocolData.AdmobInfo> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdmobInfo protocol) {
        protocol.adId = reader.readString();
        protocol.adSdkType = reader.readInt();
        protocol.adType = reader.readInt();
        protocol.ratio = reader.readInt();
    }
}
