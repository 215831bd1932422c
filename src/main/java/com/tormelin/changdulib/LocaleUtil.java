package com.tormelin.changdulib;

import android.content.Context;

import java.util.Locale;

/** The locale the app shows its texts in. */
public class LocaleUtil {
    public static Locale getLocale(Context context) { return LocaleManager.getAppLocale(context); }
}
