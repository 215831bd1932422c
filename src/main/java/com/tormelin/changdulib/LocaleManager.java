/*
 * Picks the app's display locale and keeps it in a static cache, applies it to contexts, maps
 * server-sent language codes to stored language ids, and converts Chinese text between simplified
 * and traditional forms. On its first call, getAppLocale sets cachedLocale and the
 * simplifiedForced flag from the package name. wrapContext and getLocaleFor build on that result,
 * and convertIfNeeded reads the flag, so the flag holds its intended value only after getAppLocale
 * has run. updateLanguageId compares a code with the id stored in StorageManager2 and saves any
 * change, while getCountryCode falls back through telephony, storage and the system locale.
 */
package com.tormelin.changdulib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.os.ConfigurationCompat;

import com.tormelin.changdulib.util.ChineseConverter;
import com.tormelin.changdulib.util.DeviceUtils;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.storage.StorageManager2;

import java.util.Locale;

public class LocaleManager {

    public static String needChangeLanguageKey = "need_change_language";//是否需要切語言
    public static String languageIdKey = "LangId";                      //存儲APK語言
    /** The flag set when a deep link asks for another language; same key as needChangeLanguageKey. */
    public static final String PREF_KEY = "need_change_language";
    public static final String LAST_LANGUAGE_CHANGE_TIME = "LAST_LANGUAGE_CHANGE_TIME"; //上次切語言時間

    /**
     * Maps language ids to locales; ids 8 and 10 have no entry, so lookups for them return the
     * caller's fallback.
     */
    private static SparseArray<Locale> localeById = new SparseArray<Locale>();

    static {
        localeById.append(1, Locale.SIMPLIFIED_CHINESE);
        localeById.append(2, Locale.TAIWAN);
        localeById.append(3, Locale.ENGLISH);
        localeById.append(4, new Locale("es", "ES"));
        localeById.append(5, new Locale("pt", "PT"));
        localeById.append(6, new Locale("fr", "FR"));
        localeById.append(7, new Locale("ru", "RU"));
        localeById.append(9, new Locale("ja", "JA"));
        localeById.append(11, new Locale("in", "ID"));
        localeById.append(12, new Locale("th", "TH"));
    }

    /**
     * Set by getAppLocale on its first call; while it is non-null, later calls return it
     * unchanged.
     */
    static Locale cachedLocale;
    //APK所有語言縮寫後 的語言映射
    private static int mapLanguageCode(String code) {
        switch (code) {
        case "322":
            return 3;
        case "418":
            return 7;
        case "375":
            return 4;
        case "409":
            return 5;
        case "410":
            return 6;
        case "414":
            return 11;
        case "419":
            return 9;
        case "433":
            return 12;
        default:
            return -1;
        }
    }
    /**
     * 是否更改語言
     * @param auto 後台取得语言编号
     */
    public static boolean isMatch(String auto, int defaultLangId) {
        // Delegates to updateLanguageId, so a true result also means the new id has already been
        // stored.
        return updateLanguageId(auto, defaultLangId);
    }

    /**
     * Only the last three characters of auto are used, so "en322" and "322" both give id 3.
     * Returns true only when the code is known and differs from the stored id (or from
     * defaultLangId when nothing is stored), after writing the new id; empty codes, codes shorter
     * than three characters and unmapped codes return false and leave storage alone.
     */
    public static boolean updateLanguageId(String auto, int defaultLangId) {
        if (!TextUtils.isEmpty(auto)) {
            if (auto.length() >= 3) {
                int langId = mapLanguageCode(auto.substring(auto.length() - 3));
                if (langId >= 0) {
                    if (StorageManager2.getInstance().getInt(languageIdKey, defaultLangId) != langId) {
                        StorageManager2.getInstance().putInt(languageIdKey, langId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Set by getAppLocale when the system locale is simplified Chinese for the packages in the
     * Chinese branch; it picks the direction of conversion in convertText.
     */
    private static boolean simplifiedForced;

    /**
     * Synchronized because every call reuses the one shared convertBuffer; the converter edits the
     * buffer in place, and toString copies the result out before the lock is released.
     */
    private static synchronized String convertText(String input){
        convertBuffer.setLength(0);
        convertBuffer.append(input);
        if(isSimplifiedForced()) {
            ChineseConverter.getInstance().toSimplified(convertBuffer);
        }else {
            ChineseConverter.getInstance().toTraditional(convertBuffer);
        }
        return convertBuffer.toString();
    }

    private static final StringBuffer convertBuffer = new StringBuffer();

    /**
     * Empty input is returned as is. Otherwise text is converted only when simplifiedForced or
     * isConversionEnabled is true, and never when it looks like a link or archive name, so URLs
     * and file names keep their exact characters.
     */
    public static String convertIfNeeded(String input){
        return StringUtil.isEmpty(input)
                ? input
                : (isSimplifiedForced() || isConversionEnabled())
                && !isLinkOrArchive(input)
                ? convertText(input)
                : input;
    }

    /**
     * Tries the country sources in order: SIM country, then network country, then the stored
     * "UserCountry" value, then the system locale's country, upper-casing each. Telephony
     * exceptions are swallowed so that the next source is tried.
     */
    public static final String getCountryCode(Context context){
        String countryCode = "";
        if (DeviceUtils.isTelephonyAvailable(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                countryCode = telephonyManager.getSimCountryIso().toUpperCase();
            } catch (Throwable e) {
            }
            if (StringUtil.isEmpty(countryCode)) {
                try {
                    countryCode = telephonyManager.getNetworkCountryIso().toUpperCase();
                } catch (Throwable e) {
                }
            }
        }
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = StorageManager2.getInstance().getString("UserCountry", "");
        }
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = getSystemLocale().getCountry().toUpperCase();
        }
        // In debug mode the configured "country_code" replaces whatever was found, even with an
        // empty string, because getConfigString returns "" when the key or the config is absent.
        if (RemoteConfig.getInstance().isDebug()) {
            countryCode = RemoteConfig.getInstance().getConfigString("country_code");
        }
        return countryCode;
    }

    /**
     * On any failure the original context is returned, so callers always get a usable context.
     */
    public static Context wrapContext(Context context) {
        try {
            return applyLocale(context, getAppLocale(context));
        } catch (Throwable th) {
            LogUtil.logError(th);
            return context;
        }
    }

    /**
     * A known code overrides the app locale only if its id has a localeById entry; empty, short or
     * unknown codes (id -1) fall back to the app locale.
     */
    public static Locale getLocaleFor(Context context, String auto) {
        Locale appLocale = getAppLocale(context);
        if (TextUtils.isEmpty(auto)) {
            return appLocale;
        } else if (auto.length() >= 3) {
            int langId = mapLanguageCode(auto.substring(auto.length() - 3));
            return localeById.get(langId, appLocale);
        }
        return appLocale;
    }

    public static Locale getAppLocale(Context context) {
        if (cachedLocale != null) {
            return cachedLocale;
        }

        try {
            // Reset before the switch so that only the simplified-Chinese branch can leave the
            // flag set.
            simplifiedForced = false;

            switch (context.getPackageName()) {
                case "com.tormelin.frenchreader":
                    cachedLocale = new Locale("fr", "FR");
                    break;
                case "com.tormelin.portugalreader":
                    cachedLocale = new Locale("pt", "PT");
                    break;
                case "com.tormelin.spainreader":
                    cachedLocale = new Locale("es", "ES");
                    break;
                case "com.tormelin.ereader":
                    cachedLocale = Locale.ENGLISH;
                    break;
                case "com.tormelin.rureader":
                    cachedLocale = new Locale("ru", "RU");
                    break;
                case "com.tormelin.jareader":
                    cachedLocale = new Locale("ja", "JA");
                    break;
                case "com.tormelin.idreader":
                    cachedLocale = new Locale("in", "ID");
                    break;
                case "com.tormelin.threader":
                    cachedLocale = new Locale("th", "TH");
                    break;
                case "com.tormelin.stories":
                case "com.tormelin.ereader3.tww":
                    Locale locale = getSystemLocale();
                    // Locale.getScript is only called on API 21 and above; older systems count the
                    // locale as not traditional. Example: a system locale of zh_CN with no Hant
                    // script selects SIMPLIFIED_CHINESE and sets simplifiedForced, while zh_TW or
                    // zh_Hant_CN selects TRADITIONAL_CHINESE.
                    boolean traditional = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.getScript().equalsIgnoreCase("hant") : false;

                    if (!traditional && locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
                            locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        cachedLocale = Locale.SIMPLIFIED_CHINESE;
                        simplifiedForced = true;
                    } else {
                        cachedLocale = Locale.TRADITIONAL_CHINESE;
                    }
                    break;
                // Any other package name falls back to simplified Chinese without setting
                // simplifiedForced.
                default:
                    cachedLocale = Locale.SIMPLIFIED_CHINESE;
                    break;
            }
        } catch (Throwable th) {
            LogUtil.logError(th);
            // On an error the JVM default locale is cached, so later calls do not try again.
            cachedLocale = Locale.getDefault();
        }

        return cachedLocale;
    }

    /**
     * On API 24 and above, returns the first of the system configuration's locales; earlier
     * systems, or an exception, fall back to Locale.getDefault().
     */
    public static Locale getSystemLocale() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return Locale.getDefault();
    }

    /**
     * Changes the configuration of the given context's resources in place and pushes the update to
     * them. On API 24 and above it also returns a new configuration context; otherwise it returns
     * the same context.
     */
    private static Context applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        try {
            resources.updateConfiguration(config, displayMetrics);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }

        return context;
    }

    /**
     * Case-insensitive test for the http, https and ndaction prefixes or the .zip and .rar
     * suffixes.
     */
    private static boolean isLinkOrArchive(String in) {
        if (TextUtils.isEmpty(in)) {
            return false;
        }
        in = in.toLowerCase();
        return in.startsWith("http:")
                || in.startsWith("https:")
                || in.startsWith("ndaction:")
                || in.endsWith(".zip")
                || in.endsWith(".rar");
    }

    public static boolean isSimplifiedForced() {
        return simplifiedForced;
    }

    /**
     * Always false here, so convertIfNeeded converts only when simplifiedForced is set.
     */
    public static boolean isConversionEnabled() {
        return false;
    }
}
