/*
 * Builds the text colours for the colour picker from two parallel arrays, in a fixed order.
 * Callers reach the list through a single shared instance.
 */
package com.tormelin.setting;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The text colours offered by the colour picker, in the order of the reading settings' presets
 * (the picked position is the preset index).
 */
public class SchemeLoader {
    /**
     * Parallel to COLORS: entry i is the name of colour i, and both hold twelve entries.
     */
    private static final String[] NAMES = {"Black", "Blue", "Navy", "Sky", "Maroon", "Olive", "Green",
            "Violet", "Grey", "Red", "Magenta", "White"};
    private static final int[] COLORS = {Color.rgb(0, 0, 0), Color.rgb(0x11, 0x25, 0xba),
            Color.rgb(0x14, 0x47, 0x64), Color.rgb(0x16, 0x8f, 0xdb), Color.rgb(0x33, 0x00, 0x00),
            Color.rgb(0x52, 0x74, 0x20), Color.rgb(0x70, 0xba, 0x06), Color.rgb(0x7f, 0x1a, 0xf2),
            Color.rgb(0x99, 0x99, 0x99), Color.rgb(0xcd, 0x01, 0x01), Color.rgb(0xd1, 0x1a, 0xcb),
            Color.rgb(0xff, 0xff, 0xff)};
    private static SchemeLoader instance;

    /**
     * Synchronized, so two threads calling for the first time still share one instance.
     */
    public static synchronized SchemeLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SchemeLoader();
        }
        return instance;
    }

    /**
     * Builds a new list on each call, so a caller can change it without affecting others.
     */
    public List<SchemeItem> loadSchemes() {
        List<SchemeItem> schemes = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            schemes.add(new SchemeItem(NAMES[i], COLORS[i]));
        }
        return schemes;
    }
}
