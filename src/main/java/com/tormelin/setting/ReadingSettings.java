package com.tormelin.setting;

import com.alibaba.fastjson.JSON;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

/**
 * Keeps the reading background and font of each account: the config in use is saved under the
 * signed-in user, and an account's saved config is applied again when it signs in.
 */
public class ReadingSettings {
    private static final String KEY_PREFIX = "reading_settings_";
    private static String currentKey;

    private static String accountKey() {
        UserSession session = SessionManager.getSession();
        return KEY_PREFIX + (session == null || session.getUserId() == null ? "guest" : session.getUserId());
    }

    /** Applies the config saved for the current account. */
    public static void init() {
        currentKey = accountKey();
        String json = StorageManager2.getDefault().getString(currentKey, null);
        if (json != null) {
            BackgroundConfig.applyConfig(JSON.parseObject(json, BackgroundConfig.class));
        }
    }

    /**
     * Saves the config in use; after an account change the new account's own config is applied,
     * or, when it has none yet, it starts with the one in use.
     */
    public static void sync() {
        String key = accountKey();
        String current = JSON.toJSONString(BackgroundConfig.fromSettings());
        if (currentKey != null && !currentKey.equals(key)) {
            StorageManager2.getDefault().putString(currentKey, current);
            currentKey = key;
            String saved = StorageManager2.getDefault().getString(key, null);
            if (saved != null) {
                BackgroundConfig.applyConfig(JSON.parseObject(saved, BackgroundConfig.class));
                return;
            }
        }
        currentKey = key;
        StorageManager2.getDefault().putString(key, current);
    }

    /** A background bought on the web page is now in use: it is kept for the account. */
    public static void onBackgroundPurchaseComplete() {
        sync();
    }
}
