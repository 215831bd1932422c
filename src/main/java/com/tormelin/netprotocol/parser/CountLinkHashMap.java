package com.tormelin.netprotocol.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered map that keeps at most {@link #MAX_COUNT} entries, dropping the oldest.
 */
public class CountLinkHashMap extends LinkedHashMap<Integer, Integer> {
    private static final int MAX_COUNT = 200;

    @Override
    protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
        return size() > MAX_COUNT;
    }
}
