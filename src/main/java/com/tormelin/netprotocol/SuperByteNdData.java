package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * A response in the binary wire format: int resultState, string errMsg, int nextUpdateTimeSpan,
 * then the fields of the concrete class, read by its parser.
 */
public abstract class SuperByteNdData extends BaseNdData {
    /**
     * Seconds the result may be served from the cache.
     */
    public int nextUpdateTimeSpan;

    public SuperByteNdData() {
    }

    public SuperByteNdData(byte[] bytes) {
        super(bytes);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    void parseData(byte[] bytes) {
        NetReader reader = new NetReader(bytes);
        resultState = reader.readInt();
        errMsg = reader.readString();
        nextUpdateTimeSpan = reader.readInt();
        AbsProtocolParser parser = ProtocolParserFactory.getParser(getClass());
        parser.parse(reader, this);
    }
}
