package dev.b3nedikt.restring;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for restring's loader holder (not served by any registry; obfuscated names as called).
 */
public final class g_2 {

    private g_2() {
    }

    /** A source of strings for the store: the locales it has and their entries. */
    public interface a_2 {

        /** String arrays of a locale. */
        Map<String, CharSequence[]> a(Locale locale);

        /** Strings of a locale. */
        Map<String, CharSequence> b(Locale locale);

        /** Plurals of a locale. */
        Map<String, Map<e_2, CharSequence>> c(Locale locale);

        /** Locales this source has. */
        List<Locale> d();
    }
}
