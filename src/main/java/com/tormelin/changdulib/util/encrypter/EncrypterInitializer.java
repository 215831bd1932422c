package com.tormelin.changdulib.util.encrypter;

import com.tormelin.changdulib.util.LogUtil;

/** Start-up check of the signing code. */
public class EncrypterInitializer {
    /** Logs an error when the platform lacks MD5, which request signing needs. */
    public static void init() {
        try {
            Encrypter.checkAvailable();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
}
