package com.tormelin.util;

/** Bits of the flag fields of style items. */
public enum BitFlag {
    /** The item is recommended. */
    RECOMMEND(1);

    private final int mask;

    BitFlag(int mask) {
        this.mask = mask;
    }

    public boolean isSet(int flags) {
        return (flags & mask) != 0;
    }
}
