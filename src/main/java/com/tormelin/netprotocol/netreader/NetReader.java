package com.tormelin.netprotocol.netreader;

import java.nio.charset.StandardCharsets;

/**
 * Reads the binary wire format of the content server, front to back.
 * <ul>
 * <li>int: 4 bytes, big-endian; int64: 8 bytes, big-endian.</li>
 * <li>bool: 1 byte, 1 = true, 0 = false ({@link #readBool()} returns the byte).</li>
 * <li>string: int byte count, then that many UTF-8 bytes; a count of -1 is null.</li>
 * <li>bytes: int count, then the raw bytes; -1 is null.</li>
 * <li>array: int element count (-1 = null), then each element. A string or number element is written
 * as its plain value; an object element as a frame.</li>
 * <li>frame (an object, alone or in an array): int byte length (-1 = null), then the object's
 * fields in the order of its parser in {@code parser.elements}. A reader that knows fewer fields
 * skips the rest of the frame.</li>
 * <li>response: int resultState, string errMsg, int nextUpdateTimeSpan (seconds), then the fields of
 * the response class in the order of its parser.</li>
 * <li>the item array of a portal form: each item is a frame holding a PortalItem_Style&lt;N&gt;, N
 * being the form's style (read before the items).</li>
 * </ul>
 * Reading past the end of the data or of a frame yields 0, false or null, so fields missing at the
 * end stay unset.
 */
public class NetReader {
    private final byte[] data;
    private final int limit;
    private int position;

    public NetReader(byte[] data) {
        this(data, 0, data == null ? 0 : data.length);
    }

    private NetReader(byte[] data, int position, int limit) {
        this.data = data;
        this.position = position;
        this.limit = limit;
    }

    public int readInt() {
        if (limit - position < 4) {
            position = limit;
            return 0;
        }
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[position++] & 0xff);
        }
        return value;
    }

    public long readInt64() {
        if (limit - position < 8) {
            position = limit;
            return 0L;
        }
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[position++] & 0xff);
        }
        return value;
    }

    public int readBool() {
        return position < limit ? data[position++] & 0xff : 0;
    }

    public String readString() {
        byte[] bytes = readBytes();
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] readBytes() {
        if (position >= limit) {
            return null;
        }
        int length = readInt();
        if (length < 0) {
            return null;
        }
        length = Math.min(length, limit - position);
        byte[] bytes = new byte[length];
        System.arraycopy(data, position, bytes, 0, length);
        position += length;
        return bytes;
    }

    /**
     * Reads a frame's length and returns a reader over its bytes, or null for a null frame. This
     * reader continues after the frame whatever the returned reader consumes.
     */
    public NetReader readFrame() {
        if (position >= limit) {
            return null;
        }
        int length = readInt();
        if (length < 0) {
            return null;
        }
        int end = Math.min(limit, position + length);
        NetReader frame = new NetReader(data, position, end);
        position = end;
        return frame;
    }
}
