/*
 * One shared instance loads each ICU transliterator lazily on first use and keeps it until reset.
 * The string methods return converted copies and pass null through. The in-place methods rewrite a
 * StringBuffer's whole contents with the converted text, and toTraditional and toSimplified are
 * the same calls under other names.
 */
package com.tormelin.changdulib.util;

import android.icu.text.Transliterator;

/**
 * Converts Chinese text between simplified and traditional characters with the platform's ICU
 * transliterators. encrypt/encryptInPlace go from simplified to traditional, decrypt/decryptInPlace back.
 */
public class ChineseConverter {
    private static final ChineseConverter instance = new ChineseConverter();
    private Transliterator toTraditional;
    private Transliterator toSimplified;

    public static ChineseConverter getInstance() {
        return instance;
    }

    /**
     * This is synchronized so that two threads do not both load the transliterator; every
     * conversion gets it through here.
     */
    private synchronized Transliterator traditional() {
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Simplified-Traditional");
        }
        return toTraditional;
    }

    private synchronized Transliterator simplified() {
        if (toSimplified == null) {
            toSimplified = Transliterator.getInstance("Traditional-Simplified");
        }
        return toSimplified;
    }

    public String encrypt(String text) {
        return text == null ? null : traditional().transliterate(text);
    }

    public String decrypt(String text) {
        return text == null ? null : simplified().transliterate(text);
    }

    public void encryptInPlace(StringBuffer buffer) {
        replace(buffer, encrypt(buffer.toString()));
    }

    public void decryptInPlace(StringBuffer buffer) {
        replace(buffer, decrypt(buffer.toString()));
    }

    public void toTraditional(StringBuffer buffer) { encryptInPlace(buffer); }

    public void toSimplified(StringBuffer buffer) { decryptInPlace(buffer); }

    private static void replace(StringBuffer buffer, String text) {
        // Emptying the buffer before appending means the old contents are fully replaced.
        buffer.setLength(0);
        buffer.append(text);
    }

    /** Drops the loaded transliterators; they load again on next use. */
    public synchronized void reset() {
        // A later call loads a fresh instance through traditional() or simplified().
        toTraditional = null;
        toSimplified = null;
    }
}
