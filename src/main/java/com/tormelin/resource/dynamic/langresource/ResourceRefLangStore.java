/*
 * Wraps another k_2 and passes every call straight to it, except the single-string and
 * string-array lookups. A string whose stored value starts with "@string/" is followed to the
 * named key until a plain value or null turns up. A string array the delegate lacks is built from
 * the app's packaged array resource. Each item that refers to a string resource is replaced with
 * the store's text for that entry name. The outcome is then written back through the delegate's g,
 * so later lookups reuse it.
 */
package com.tormelin.resource.dynamic.langresource;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResourceRefLangStore implements k_2 {

    private k_2 delegate;

    public static final String PREFIX = "@string/";

    // 标记已查找过、没有可替换文本的数组，避免重复解析
    CharSequence[] emptySentinel = new CharSequence[0];

    Context context;

    public ResourceRefLangStore(k_2 delegate, Context application) {
        context = application;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public Map<String, CharSequence[]> a(@NonNull Locale locale) {
        return delegate.a(locale);
    }

    @NonNull
    @Override
    public Map<String, CharSequence> b(@NonNull Locale locale) {
        return delegate.b(locale);
    }

    @NonNull
    @Override
    public Map<String, Map<e_2, CharSequence>> c(@NonNull Locale locale) {
        return delegate.c(locale);
    }

    @Override
    public void d(@NonNull Locale locale, @NonNull Map<String, ? extends Map<e_2, ? extends CharSequence>> map) {
        delegate.d(locale, map);
    }

    @Override
    public void e(@NonNull Locale locale, @NonNull Map<String, ? extends CharSequence> map) {
        delegate.e(locale, map);
    }

    @Override
    public void f(@NonNull Locale locale, @NonNull Map<String, CharSequence[]> map) {
        delegate.f(locale, map);
    }

    @Override
    public void g(@NonNull Locale locale, @NonNull String s, @NonNull CharSequence[] charSequences) {
        delegate.g(locale, s, charSequences);
    }

    @NonNull
    @Override
    public Set<Locale> h() {
        return delegate.h();
    }

    @Nullable
    @Override
    public CharSequence i(@NonNull Locale locale, @NonNull String k) {
        // 值为 @string/xxx 时，继续按引用的键查找
        while (true) {
            // Example: if "title" holds "@string/app_name" and "app_name" holds "Reader", the
            // first pass sets k to "app_name" and the second returns "Reader"; if "app_name" is
            // absent the result is null, not the reference text.
            CharSequence charSequence = delegate.i(locale, k);

            String key = null;
            if (charSequence != null && charSequence.toString().startsWith(PREFIX)) {
                key = charSequence.toString().substring(PREFIX.length());
            }

            if (key == null) {
                return charSequence;
            }
            k = key;
        }
    }

    @Nullable
    @Override
    public Map<e_2, CharSequence> j(@NonNull Locale locale, @NonNull String s) {
        return delegate.j(locale, s);
    }

    @Nullable
    @Override
    public CharSequence[] k(@NonNull Locale locale, @NonNull String s) {
        CharSequence[] charSequences = delegate.k(locale, s);
        // A sentinel hit means an earlier call found nothing to override for this key, so null
        // comes back without touching resources again.
        if (charSequences == emptySentinel) {
            return null;
        }
        if (charSequences != null) {
            return charSequences;
        }
        // The lookup is repeated under the lock so that, when several threads miss at once, only
        // the first parses the resource and the rest return what it stored.
        synchronized (this) {
            charSequences = delegate.k(locale, s);
            if (charSequences == emptySentinel) {
                return null;
            }
            if (charSequences != null) {
                return charSequences;
            }
            boolean resolved = false;
            try {
                boolean resolvedCurrecnt = false;
                Resources resources = context.getResources();
                int identifier = context.getResources().getIdentifier(s, "array", context.getPackageName());
                TypedArray typedArray = resources.obtainTypedArray(identifier);
                List<CharSequence> result = new ArrayList<>();
                TypedValue typedValue = new TypedValue();

                try {
                for (int i = 0, length = typedArray.length(); i < length; i++) {
                    typedArray.getValue(i, typedValue);
                    CharSequence charSequence = null;
                    // A positive resourceId marks a reference item; its entry name is looked up
                    // through this class's i, so store values and their @string/ chains win, and
                    // the packaged string is used only when i returns null.
                    if (typedValue.resourceId > 0) {
                        charSequence = i(locale, resources.getResourceEntryName(typedValue.resourceId));
                        if (charSequence == null) {
                            charSequence = typedValue.string;
                        } else {
                            resolvedCurrecnt = true;
                        }
                    } else {
                        charSequence = typedValue.string;
                    }
                    result.add(charSequence);
                }
                } finally {
                    typedArray.recycle();
                }

                if (!result.isEmpty()) {
                    charSequences = result.toArray(new CharSequence[0]);
                }
                // True only if at least one item came from the store; an array made purely of
                // packaged values is not cached, only marked with the sentinel.
                resolved = resolvedCurrecnt;
            } catch (Throwable th) {
                th.printStackTrace();
            }

            // An unknown array name makes obtainTypedArray throw, which also ends here with the
            // sentinel; this call still returns the packaged-value array, or null if it was empty
            // or parsing failed.
            if (resolved) {
                delegate.g(locale, s, charSequences);
            } else {
                delegate.g(locale, s, emptySentinel);
            }
            return charSequences;
        }
    }

    @Override
    public void l(@NonNull Locale locale, @NonNull String s, @NonNull CharSequence charSequences) {
        delegate.l(locale, s, charSequences);
    }

    @Override
    public void m(@NonNull Locale locale, @NonNull String s, @NonNull Map<e_2, ? extends CharSequence> map) {
        delegate.m(locale, s, map);
    }
}
