package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for restring's string repository (not served by any registry; obfuscated names as
 * called): the run-time store of app strings, plurals and string arrays per locale, looked up by
 * resource entry name in place of the packaged ones.
 */
public interface k_2 {

    /** String arrays of a locale. */
    Map<String, CharSequence[]> a(Locale locale);

    /** Strings of a locale. */
    Map<String, CharSequence> b(Locale locale);

    /** Plurals of a locale. */
    Map<String, Map<e_2, CharSequence>> c(Locale locale);

    /** Replaces the plurals of a locale. */
    void d(Locale locale, Map<String, ? extends Map<e_2, ? extends CharSequence>> plurals);

    /** Replaces the strings of a locale. */
    void e(Locale locale, Map<String, ? extends CharSequence> strings);

    /** Replaces the string arrays of a locale. */
    void f(Locale locale, Map<String, CharSequence[]> arrays);

    /** Stores one string array. */
    void g(Locale locale, String key, CharSequence[] array);

    /** Locales that have entries. */
    Set<Locale> h();

    /** One string, or null. */
    CharSequence i(Locale locale, String key);

    /** One plural, or null. */
    Map<e_2, CharSequence> j(Locale locale, String key);

    /** One string array, or null. */
    CharSequence[] k(Locale locale, String key);

    /** Stores one string. */
    void l(Locale locale, String key, CharSequence value);

    /** Stores one plural. */
    void m(Locale locale, String key, Map<e_2, ? extends CharSequence> plural);
}
