/*
 * Lets downloaded language strings override the app's built-in string resources. init creates one
 * shared ResourceRefLangStore, and setLocaleStrings hands it a locale's strings and makes that the
 * app locale. getResources then builds one cached PackResources, which looks each string up by its
 * resource entry name before falling back to the packaged value. wrapContext returns a
 * ContextWrapper routed through that cache, and refresh drops it. With no store, no locale, or an
 * empty store.b result, the lookup methods return null.
 */
package com.tormelin.resource.dynamic;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.tormelin.resource.dynamic.langresource.LangResourceStore;
import com.tormelin.resource.dynamic.langresource.ResourceRefLangStore;

import java.util.Locale;
import java.util.Map;

/**
 * Strings downloaded as language packs override the built-in ones: the wrapped contexts and
 * resources look up a string (or string array) by its resource name in the pack of the app locale
 * first (ResourceRefLangStore follows "@string/" references). Without a pack for that locale
 * nothing is wrapped (the methods return null and callers use their own).
 */
public class DynamicResourceManager {
    private static Application application;
    private static Locale appLocale;
    private static ResourceRefLangStore store;
    private static Resources resources;

    public static void init(Application app, Locale locale) {
        // Only the first init creates the store, and later calls just replace the application. The
        // locale is set after the store exists, so hasPack can use it at once.
        init(app, null, null);
        appLocale = locale;
    }

    /** Also given the download and skin folders of the packs; the strings arrive by setLocaleStrings. */
    public static synchronized void init(Application app, String downloadDir, String skinDir) {
        application = app;
        if (store == null) {
            store = new ResourceRefLangStore(new LangResourceStore(), app);
        }
    }

    public static boolean isEnabled() {
        return application != null;
    }

    public static synchronized void setLocaleStrings(Locale locale, Map<String, String> strings) {
        // A null locale or map, or a call before init, leaves everything unchanged, appLocale
        // included.
        if (store != null && locale != null && strings != null) {
            store.e(locale, strings);
            appLocale = locale;
        }
    }

    /** Drops the built resources, so the next lookup sees the latest pack. */
    public static synchronized void refresh() {
        resources = null;
    }

    private static synchronized boolean hasPack() {
        return store != null && appLocale != null && !store.b(appLocale).isEmpty();
    }

    public static synchronized Resources getResources(Context context) {
        if (!hasPack()) {
            return null;
        }
        // Built once from the application context's resources and reused for every caller context
        // until refresh.
        if (resources == null) {
            resources = new PackResources(context.getApplicationContext().getResources());
        }
        return resources;
    }

    public static Context getResourceContext(Context context) {
        return wrapContext(context);
    }

    public static Context wrapContext(final Context base) {
        if (!hasPack()) {
            return null;
        }
        // The check above only decides whether to wrap. The wrapper asks again on each call and
        // falls back to the base resources once no pack is left.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                Resources packResources = DynamicResourceManager.getResources(base);
                return packResources != null ? packResources : super.getResources();
            }
        };
    }

    private static class PackResources extends Resources {
        PackResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        /**
         * An id with no entry name gives null, and callers then use the packaged value.
         */
        private String entryName(int id) {
            try {
                return getResourceEntryName(id);
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String name = entryName(id);
            // A name found in the pack wins. Otherwise the built-in text is used, which still
            // throws NotFoundException for an unknown id.
            CharSequence text = name == null ? null : store.i(appLocale, name);
            return text != null ? text : super.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            String name = entryName(id);
            CharSequence text = name == null ? null : store.i(appLocale, name);
            return text != null ? text : super.getText(id, def);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            // Formatting uses the configuration locale of these resources, not appLocale.
            return String.format(getConfiguration().locale, getString(id), formatArgs);
        }

        @Override
        public CharSequence[] getTextArray(int id) throws NotFoundException {
            String name = entryName(id);
            CharSequence[] texts = name == null ? null : store.k(appLocale, name);
            return texts != null ? texts : super.getTextArray(id);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            CharSequence[] texts = getTextArray(id);
            String[] strings = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                // Null entries stay null rather than becoming the text "null".
                strings[i] = texts[i] == null ? null : texts[i].toString();
            }
            return strings;
        }
    }
}
