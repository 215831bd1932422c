/*
 * Fetches a dynamic key and then initialises the shared payment config held by AppConfigHolder.
 * startInit loads the config in the background, keeps the listener softly and, given an activity,
 * calls fetchDynamicKey. That method builds a signed URL from the sign key, its encrypted form and
 * the prefix, then requests it. A pulled response goes to init, which passes it to initWith and
 * then notifies the listener.
 */
package com.ralmetix.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.analytics.Analytics;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.TimeUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.libutil.ThreadPools;
import com.ralmetix.PayController;
import com.ralmetix.android.lib.R;
import com.ralmetix.encrypt.CryptoUtil;
import com.ralmetix.encrypt.RequestSigner;
import com.ralmetix.protocol.base.PayProtocolConfig;

import java.lang.ref.SoftReference;

public class PayInitHelper {
    /**
     * Soft reference, so the garbage collector may clear the listener and init then skips
     * notification; each startInit call replaces it.
     */
    private static SoftReference<InitListener> listener = null;
    /**
     * Encrypted form of the sign key; it stays empty after a failed encryption, so the next call
     * tries again.
     */
    private static String cachedKey = "";

    // Derives the sign key once and keeps it in the config.
    private synchronized static String onComplete() {
        // Synchronized so two concurrent callers do not both derive the key; a non-empty key is
        // never recomputed.
        if (TextUtils.isEmpty(AppConfigHolder.get().getConfig().signKey)) {
            String timestamp = String.valueOf(TimeUtil.currentTime());
            // Takes the first four characters of the timestamp string, for example 123456789 gives
            // 1234; a string of four characters or fewer falls back to xxxx.
            String tail = timestamp.length() > 4 ? timestamp.substring(0, 4) : "xxxx";
            // ENCODED_STRING_A must have at least 20 characters, or substring throws.
            String salt = PayProtocolConfig.ENCODED_STRING_A.substring(0, 20) + tail;
            String encrypted = CryptoUtil.encode(salt.getBytes());
            AppConfigHolder.get().getConfig().signKey = encrypted;
        }
        return AppConfigHolder.get().getConfig().signKey;
    }

    private static String buildEncryptedKey() {
        String ret = cachedKey;
        // Called even when cachedKey is already set, so signKey has always been derived before
        // fetchDynamicKey reads it.
        String raw = onComplete();
        if (TextUtils.isEmpty(ret)) {
            try {
                ret = CryptoUtil.encode(CryptoUtil.encrypt(raw.getBytes(),
                        "e9fcb7f959934c422f6f178c608db9809a17d885f45d90351d2c1d4a5f27e83374bca21c36035208b2b24645bd72a3165449351e0e7d1783ab624b9c866ce583"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cachedKey = ret;
        return ret;
    }

    public static void init(String url, String result) {
        Context context = AppContextHolder.getContext();
        boolean connected = PayUtils.isNetworkConnected();
        // Offline with no response shows a failure toast; when connected, a null result becomes an
        // empty string for initWith.
        if (!connected && result == null) {
            ToastUtil.show(context.getString(R.string.ipay_connect_to_server_failed));
            return;
        }
        try {
            String data = result == null ? "" : result;
            boolean ok = AppConfigHolder.get().initWith(data);
            if (!ok) {
                ToastUtil.show(context.getString(R.string.ipay_app_init_failed));
                return;
            }
            if (null != listener && null != listener.get()) {
                listener.get().onComplete();
            }
        } catch (Exception e) {

        }
    }

    public static void startInit(Activity activity, InitListener l) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // A failing load is printed and does not stop the key fetch below, which does
                    // not wait for this task.
                    AppConfigHolder.get().load();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.executor);
        listener = l == null ? null : new SoftReference<InitListener>(l);
        // Without an activity only the background load runs, so no key is fetched and this call
        // never leads to the listener.
        if (activity == null) {
            return;
        }
        fetchDynamicKey(activity, PayProtocolConfig.PRODUCT_ID);
    }

    public static void fetchDynamicKey(Context context, long productId) {
        int code = 10000;
        // Must run before signKey is read below, because it is what fills an empty signKey.
        String key = buildEncryptedKey();
        RequestSigner signer = new RequestSigner();
        AppConfigHolder ac = AppConfigHolder.get();
        String prefix = ac.getPrefix();
        String configKey = AppConfigHolder.get().getConfig().signKey;
        String sig = signer.sign(prefix + configKey);
        // The template takes seven arguments in order: product id, app id, the fixed value 3,
        // channel id, session id, encrypted key and signature.
        final String url = String.format(PayProtocolConfig.PAY_API_URL_TEMPLATE,
                productId, PayProtocolConfig.APP_ID, "3", PayProtocolConfig.CHANNEL_ID, PayProtocolConfig.SESSION_ID, key, sig);
        PayController pc = new PayController();
        DataListener<String> dataListener = new DataListener<String>() {
            @Override
            public void onError(int what, int errorCode, LoadOptions options) {
                DataListenerHelper.ignoreError(this, what, errorCode, options);
            }

            @Override
            public void onException(int what, int errorCode, LoadOptions options, Throwable t) {
                String response = Log.getStackTraceString(t);
                // Exceptions are reported with the request URL and the tag DynamicKey, and init is
                // not called.
                Analytics.logError(url, errorCode, response, "", "DynamicKey");
                LogUtil.debug("errorCode:" + errorCode);
            }

            @Override
            public void onPulled(int what, String result, LoadOptions options) {
                // A pulled response is the only path from this request to init and so to the
                // listener.
                PayInitHelper.init(url, result);
            }
        };
        pc.request(RefreshType.ACT, code, url, String.class, null, null, dataListener, true);
    }

    public interface InitListener {
        void onComplete();
    }
}
