package dev.b3nedikt.restring;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for restring's loader defaults (not served by any registry; obfuscated names as
 * called).
 */
public final class f_2 {

    private f_2() {
    }

    /** The string arrays of a loader that has none of its own: a fresh empty map. */
    public static Map<String, CharSequence[]> b(g_2.a_2 loader, Locale locale) {
        return new HashMap<>();
    }
}
