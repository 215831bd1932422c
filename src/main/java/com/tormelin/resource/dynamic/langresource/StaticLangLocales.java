/*
 * Supplies a fixed list of locales, kept in constructor order, and one strings map and one plurals
 * map that b and c return whatever locale is asked for; a hands the work to f_2.b with this
 * object.
 */
package com.tormelin.resource.dynamic.langresource;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.f_2;
import dev.b3nedikt.restring.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.annotation.NonNull;

public class StaticLangLocales implements g_2.a_2 {

    public List<Locale> locales = new ArrayList<>();

    public StaticLangLocales(Locale ...locale) {
        for (Locale item : locale) {
            locales.add(item);
        }
    }

    /**
     * Both start empty, and nothing in this class fills them.
     */
    Map<String, CharSequence> strings = new HashMap<>();
    Map<String, Map<e_2, CharSequence>> plurals = new HashMap<>();

    @Override
    public Map<String, CharSequence> b(Locale locale) {
        return strings;
    }

    @Override
    public Map<String, Map<e_2, CharSequence>> c(Locale locale) {
        return plurals;
    }

    @NonNull
    @Override
    public List<Locale> d() {
        return locales;
    }

    @Override
    public Map a(Locale locale) {
        return f_2.b(this, locale);
    }
}
