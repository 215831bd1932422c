/*
 * Holds test settings read from a JSON file in the app storage base path, served through a lazily
 * created singleton. Creating the instance queues loadConfig on a background executor. Getters
 * called before the load finishes, or when the file is absent or invalid, return the field
 * defaults: false, zero or an empty string.
 */
package com.tormelin.changdulib;

import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.libutil.ThreadPools;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Plain holder filled by loadConfig; json stays null until a file parses without error.
     */
    static class ConfigValues {
        private JSONObject json;
        public boolean forceRetry;
        public boolean forceNotConsume;
        public boolean writeLog;
        public long maxAdShowTime;
        public boolean debugMode;
        public int payRefreshDelay;
        public boolean userCancelPay;
    }

    private ConfigValues config = new ConfigValues();
    private static RemoteConfig instance;

    private RemoteConfig() {
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadConfig(config);
            }
        });
    }

    public static RemoteConfig getInstance() {
        // The class-level lock makes sure only one instance is created, and so only one background
        // load is queued.
        synchronized (RemoteConfig.class) {
            if (instance == null) {
                instance = new RemoteConfig();
            }
        }
        return instance;
    }

    public static void loadConfig(ConfigValues config) {
        String ss = "";
        try {
            // The file name is fixed; a missing file leaves ss empty, and then nothing is parsed.
            File file = new File(StorageUtils.basePath, "TEST_CONFIG.json");
            if (file.isFile()) {
                ss = IoUtil.readString((new FileInputStream(file)));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (!StringUtil.isEmpty(ss)) {
            try {
                JSONObject json = new JSONObject(ss);
                // The opt getters return false or 0 for missing or mistyped keys, so a partial
                // file leaves the other settings at those values.
                config.forceRetry = json.optBoolean("forceRetry");
                config.forceNotConsume = json.optBoolean("forceNotConsume");
                config.writeLog = json.optBoolean("writeLog");
                config.maxAdShowTime = json.optLong("maxAdShowTime");
                config.debugMode = json.optBoolean("isDebug");
                config.payRefreshDelay = json.optInt("payRefreshDelay");
                config.userCancelPay = json.optBoolean("userCancelPay");
                // Assigned only after every typed field is read without error, so getConfigString
                // keeps returning "" if parsing throws.
                config.json = json;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public boolean isForceNotConsume() {
        return config.forceNotConsume;
    }

    public boolean isForceRetry() {
        return config.forceRetry;
    }

    /**
     * Returns "" before a successful load; after it, optString gives "" for missing keys.
     */
    public String getConfigString(String key) {
        if (config.json == null) {
            return "";
        }
        return config.json.optString(key);
    }

    public long getMaxAdShowTime() {
        return config.maxAdShowTime;
    }

    public int getPayRefreshDelay() {
        return config.payRefreshDelay;
    }

    public boolean isDebug() {
        return config.debugMode;
    }

    public boolean isUserCancelPay() {
        return config.userCancelPay;
    }

    public boolean isWriteLog() {
        return config.writeLog;
    }
}
