package com.tormelin.resource.dynamic;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Strings downloaded as language packs override the built-in ones: the wrapped contexts and
 * resources look up a string by its resource name in the pack of the app locale first. Without a
 * pack for that locale nothing is wrapped (the methods return null and callers use their own).
 */
public class DynamicResourceManager {
    private static Application application;
    private static Locale appLocale;
    private static final Map<Locale, Map<String, String>> localeStrings = new HashMap<>();
    private static Resources resources;

    public static void init(Application app, Locale locale) {
        application = app;
        appLocale = locale;
    }

    /** Also given the download and skin folders of the packs; the strings arrive by setLocaleStrings. */
    public static void init(Application app, String downloadDir, String skinDir) {
        application = app;
    }

    public static boolean isEnabled() {
        return application != null;
    }

    public static synchronized void setLocaleStrings(Locale locale, Map<String, String> strings) {
        if (locale != null && strings != null) {
            localeStrings.put(locale, new HashMap<>(strings));
            appLocale = locale;
        }
    }

    /** Drops the built resources, so the next lookup sees the latest pack. */
    public static synchronized void refresh() {
        resources = null;
    }

    private static synchronized Map<String, String> currentStrings() {
        Map<String, String> strings = appLocale == null ? null : localeStrings.get(appLocale);
        return strings == null || strings.isEmpty() ? null : strings;
    }

    public static synchronized Resources getResources(Context context) {
        if (currentStrings() == null) {
            return null;
        }
        if (resources == null) {
            resources = new PackResources(context.getApplicationContext().getResources());
        }
        return resources;
    }

    public static Context getResourceContext(Context context) {
        return wrapContext(context);
    }

    public static Context wrapContext(final Context base) {
        if (currentStrings() == null) {
            return null;
        }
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

        private CharSequence lookup(int id) {
            Map<String, String> strings = currentStrings();
            if (strings == null) {
                return null;
            }
            try {
                return strings.get(getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence text = lookup(id);
            return text != null ? text : super.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            CharSequence text = lookup(id);
            return text != null ? text : super.getText(id, def);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return String.format(getConfiguration().locale, getString(id), formatArgs);
        }
    }
}
