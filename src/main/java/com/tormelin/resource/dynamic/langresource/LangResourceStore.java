/*
 * Keeps three per-locale maps (plain strings, plural maps keyed by e_2 values, and string arrays)
 * plus an insertion-ordered set of every locale that has been written to. Each writer first
 * creates the locale's inner map through an ensure helper, which also records the locale. It then
 * either replaces that whole inner map (d, e, f) or puts a single key (g, l, m). Readers never
 * create entries: the map getters return the stored inner map or a new empty one, and the
 * single-key getters return null when the locale or key is absent.
 */
package com.tormelin.resource.dynamic.langresource;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.k_2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LangResourceStore implements k_2 {
    private Map<Locale ,Map<String, CharSequence>> localeStrings = new HashMap<>();
    private Map<Locale ,Map<String, Map<e_2, CharSequence>>> pluralStrings = new HashMap<>();
    private Map<Locale, Map<String, CharSequence[]>> stringArrays = new HashMap<>();
    /**
     * Filled only by the ensure helpers, so a locale appears here once anything was written for
     * it, even an empty map; reads never add to it.
     */
    private LinkedHashSet<Locale> locales = new LinkedHashSet<>();

    private void addLocale(Locale locale) {
        if (!locales.contains(locale)) {
            locales.add(locale);
        }
    }

    /**
     * All three ensure helpers follow the same pattern: create an empty inner map if the locale
     * has none, leave an existing one untouched, and register the locale.
     */
    private void ensurePluralsEntry(Locale locale) {
        if(!pluralStrings.containsKey(locale)) {
            pluralStrings.put(locale, new HashMap<>());
        }
        addLocale(locale);
    }

    private void ensureArraysEntry(Locale locale) {
        if(!stringArrays.containsKey(locale)) {
            stringArrays.put(locale, new HashMap<>());
        }
        addLocale(locale);
    }

    private void ensureStringsEntry(Locale locale) {
        if(!localeStrings.containsKey(locale)) {
            localeStrings.put(locale, new HashMap<>());
        }
        addLocale(locale);
    }

    @NonNull
    @Override
    public Map<String, CharSequence[]> a(@NonNull Locale locale) {
        // For an unknown locale the empty map returned here is not stored, so entries put into it
        // are not kept; b and c behave the same way.
        Map<String, CharSequence[]> stringCharSequenceMap = stringArrays.get(locale);
        return stringCharSequenceMap != null ? stringCharSequenceMap: new HashMap<>();
    }

    @NonNull
    @Override
    public Map<String, CharSequence> b(@NonNull Locale locale) {
        Map<String, CharSequence> stringCharSequenceMap = localeStrings.get(locale);
        return stringCharSequenceMap != null ? stringCharSequenceMap: new HashMap<>();
    }

    @NonNull
    @Override
    public Map<String, Map<e_2, CharSequence>> c(@NonNull Locale locale) {
        Map<String, Map<e_2, CharSequence>> stringMapMap = pluralStrings.get(locale);
        return stringMapMap != null ? stringMapMap: new HashMap<>();
    }

    @Override
    public void d(@NonNull Locale locale, @NonNull Map<String, ? extends Map<e_2, ? extends CharSequence>> map) {
        ensurePluralsEntry(locale);

        Map filed = pluralStrings.get(locale);
        if(filed != null) {
            // Clearing before putAll makes this a full replacement: keys missing from the new map
            // are removed, not merged.
            filed.clear();
            filed.putAll(map);
        }
    }

    @Override
    public void e(@NonNull Locale locale, @NonNull Map<String, ? extends CharSequence> map) {
        ensureStringsEntry(locale);
        Map<String, CharSequence> strings = localeStrings.get(locale);
        if(strings != null) {
            strings.clear();
            strings.putAll(map);
        }
        // Replacing the strings also empties this locale's string arrays, so arrays that
        // ResourceRefLangStore cached through g from the old strings are dropped and rebuilt on
        // its next k call.
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> charSequences = stringArrays.get(locale);
        if(charSequences != null) {
            charSequences.clear();
        }
    }

    @Override
    public void f(@NonNull Locale locale, @NonNull Map<String, CharSequence[]> map) {
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> charSequences = stringArrays.get(locale);
        if(charSequences != null) {
            charSequences.clear();
            charSequences.putAll(map);
        }
    }

    @Override
    public void g(@NonNull Locale locale, @NonNull String s, @NonNull CharSequence[] charSequences) {
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> localeMap = stringArrays.get(locale);
        if(localeMap != null) {
            localeMap.put(s, charSequences);
        }
    }

    @NonNull
    @Override
    public Set<Locale> h() {
        // Returns the live set itself, so callers see locales added later, in the order they were
        // first written.
        return locales;
    }

    @Nullable
    @Override
    public CharSequence i(@NonNull Locale locale, @NonNull String s) {
        Map<String, CharSequence> localeMap = localeStrings.get(locale);
        return localeMap == null ? null : localeMap.get(s);
    }

    @Nullable
    @Override
    public Map<e_2, CharSequence> j(@NonNull Locale locale, @NonNull String s) {
        Map<String, Map<e_2, CharSequence>> localeMap = pluralStrings.get(locale);
        return localeMap == null ? null : localeMap.get(s);
    }

    @Nullable
    @Override
    public CharSequence[] k(@NonNull Locale locale, @NonNull String s) {
        // Goes through a, which never returns null, so only a missing key yields null here.
        Map<String, CharSequence[]> localeMap = a(locale);
        return localeMap.get(s);
    }

    @Override
    public void l(@NonNull Locale locale, @NonNull String s, @NonNull CharSequence charSequences) {
        ensureStringsEntry(locale);

        Map<String, CharSequence> localeMap = localeStrings.get(locale);
        if(localeMap != null) {
            localeMap.put(s, charSequences);
        }
    }

    @Override
    public void m(@NonNull Locale locale, @NonNull String s, @NonNull Map<e_2, ? extends CharSequence> map) {
        ensurePluralsEntry(locale);
        Map localeMap = pluralStrings.get(locale);
        if(localeMap != null) {
            localeMap.put(s, map);
        }
    }
}
