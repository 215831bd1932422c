package com.tormelin.resource.dynamic.langresource;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.k_2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import r2.d_2;

public class LangResourceStore implements k_2 {
    private Map<Locale ,Map<String, CharSequence>> localeStrings = new HashMap<>();
    private Map<Locale ,Map<String, Map<e_2, CharSequence>>> pluralStrings = new HashMap<>();
    private Map<Locale, Map<String, CharSequence[]>> stringArrays = new HashMap<>();
    private LinkedHashSet<Locale> locales = new LinkedHashSet<>();

    private void addLocale(Locale locale) {
        if (!locales.contains(locale)) {
            locales.add(locale);
        }
    }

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

    @d_2
    @Override
    public Map<String, CharSequence[]> a(@d_2 Locale locale) {
        Map<String, CharSequence[]> stringCharSequenceMap = stringArrays.get(locale);
        return stringCharSequenceMap != null ? stringCharSequenceMap: new HashMap<>();
    }

    @d_2
    @Override
    public Map<String, CharSequence> b(@d_2 Locale locale) {
        Map<String, CharSequence> stringCharSequenceMap = localeStrings.get(locale);
        return stringCharSequenceMap != null ? stringCharSequenceMap: new HashMap<>();
    }

    @d_2
    @Override
    public Map<String, Map<e_2, CharSequence>> c(@d_2 Locale locale) {
        Map<String, Map<e_2, CharSequence>> stringMapMap = pluralStrings.get(locale);
        return stringMapMap != null ? stringMapMap: new HashMap<>();
    }

    @Override
    public void d(@d_2 Locale locale, @d_2 Map<String, ? extends Map<e_2, ? extends CharSequence>> map) {
        ensurePluralsEntry(locale);

        Map filed = pluralStrings.get(locale);
        if(filed != null) {
            filed.clear();
            filed.putAll(map);
        }
    }

    @Override
    public void e(@d_2 Locale locale, @d_2 Map<String, ? extends CharSequence> map) {
        ensureStringsEntry(locale);
        Map<String, CharSequence> strings = localeStrings.get(locale);
        if(strings != null) {
            strings.clear();
            strings.putAll(map);
        }
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> charSequences = stringArrays.get(locale);
        if(charSequences != null) {
            charSequences.clear();
        }
    }

    @Override
    public void f(@d_2 Locale locale, @d_2 Map<String, CharSequence[]> map) {
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> charSequences = stringArrays.get(locale);
        if(charSequences != null) {
            charSequences.clear();
            charSequences.putAll(map);
        }
    }

    @Override
    public void g(@d_2 Locale locale, @d_2 String s, @d_2 CharSequence[] charSequences) {
        ensureArraysEntry(locale);
        Map<String, CharSequence[]> localeMap = stringArrays.get(locale);
        if(localeMap != null) {
            localeMap.put(s, charSequences);
        }
    }

    @d_2
    @Override
    public Set<Locale> h() {
        return locales;
    }

    @r2.e_2
    @Override
    public CharSequence i(@d_2 Locale locale, @d_2 String s) {
        Map<String, CharSequence> localeMap = localeStrings.get(locale);
        return localeMap == null ? null : localeMap.get(s);
    }

    @r2.e_2
    @Override
    public Map<e_2, CharSequence> j(@d_2 Locale locale, @d_2 String s) {
        Map<String, Map<e_2, CharSequence>> localeMap = pluralStrings.get(locale);
        return localeMap == null ? null : localeMap.get(s);
    }

    @r2.e_2
    @Override
    public CharSequence[] k(@d_2 Locale locale, @d_2 String s) {
        Map<String, CharSequence[]> localeMap = a(locale);
        return localeMap.get(s);
    }

    @Override
    public void l(@d_2 Locale locale, @d_2 String s, @d_2 CharSequence charSequences) {
        ensureStringsEntry(locale);

        Map<String, CharSequence> localeMap = localeStrings.get(locale);
        if(localeMap != null) {
            localeMap.put(s, charSequences);
        }
    }

    @Override
    public void m(@d_2 Locale locale, @d_2 String s, @d_2 Map<e_2, ? extends CharSequence> map) {
        ensurePluralsEntry(locale);
        Map localeMap = pluralStrings.get(locale);
        if(localeMap != null) {
            localeMap.put(s, map);
        }
    }
}
