package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * Reads the fields of one protocol class from the wire, in wire order.
 */
public abstract class AbsProtocolParser<T> {
    public abstract void parse(NetReader reader, T protocol);
}
