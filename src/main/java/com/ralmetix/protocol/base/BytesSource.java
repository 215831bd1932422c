/*
 * Anything that can serialise itself to a byte array for sending.
 */
package com.ralmetix.protocol.base;

public interface BytesSource {
	public byte[] toBytes();
}
