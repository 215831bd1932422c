package com.ralmetix.protocol.base;

/**
 * The pay settings of {@link PayConfig}, under the name some callers use.
 */
public class ProtocolConstants extends PayConfig {
}
