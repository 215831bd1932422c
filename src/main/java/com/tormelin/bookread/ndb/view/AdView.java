package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the reader's ad resources are kept, relative to the storage folder, and their version. */
public class AdView {
    public static final String adDirPath = "/download/adv/";
    public static final String adZipPath = "/download/adv.zip";

    /** The version and update time of the ad resources in use. */
    public static class AdConfig {
        private static final String PREFS = "reader_ad_config";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        public static void saveVersion(Context context, String version) {
            prefs(context).edit().putString("version", version).apply();
        }

        public static void saveUpdateTime(Context context, long time) {
            prefs(context).edit().putLong("update_time", time).apply();
        }
    }
}
