/*
 * A shared default pool keeps up to eight spare byte arrays, and every access is synchronized on
 * the pool.
 */
package com.tormelin.changdulib.util;

import java.util.ArrayList;
import java.util.List;

/** Reuses byte buffers: obtain gives a buffer at least the size asked, recycle hands it back. */
public class ByteArrayPool {
    private static final int MAX_POOLED = 8;
    private static final ByteArrayPool defaultPool = new ByteArrayPool();
    private final List<byte[]> buffers = new ArrayList<byte[]>();

    public static ByteArrayPool getDefault() {
        return defaultPool;
    }

    public synchronized byte[] obtain(int size) {
        for (int i = 0; i < buffers.size(); i++) {
            if (buffers.get(i).length >= size) {
                // The search takes the first array that fits, which may be longer than asked and
                // still holds its old bytes.
                return buffers.remove(i);
            }
        }
        return new byte[size];
    }

    public synchronized void recycle(byte[] buffer) {
        // Once eight arrays are held, further ones are dropped and left to the collector.
        if (buffer != null && buffers.size() < MAX_POOLED) {
            buffers.add(buffer);
        }
    }
}
