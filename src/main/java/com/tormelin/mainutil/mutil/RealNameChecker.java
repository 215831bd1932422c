/*
 * Decides whether the signed-in account must pass real-name verification, caching the outcome in
 * static fields keyed by account. checkRealName first asks the server through protocol 1023. If
 * the reply succeeds but the account is not verified, it calls itself again, and that second call
 * opens RealNameCheckActivity. onActivityResult must be forwarded from the host activity to finish
 * the flow. The result reaches the caller through a soft-referenced callback.
 */
package com.tormelin.mainutil.mutil;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.RealNameCheckActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.lang.ref.SoftReference;

public class RealNameChecker {
    /**
     * 实名认证页面的请求码
     */
    private static final int REQUEST_CODE_REAL_NAME = 1003;

    /**
     * 实名结果回调
     */
    public interface RealNameCallback {
        void onRealNameVerified();
        void onCancel();
    }

    /**
     * 是否通过了实名验证
     */
    private static boolean realNameVerified;
    /**
     * 上次登录的用户id
     */
    private static String lastAccount;
    /**
     * 请求结果，成功标志
     */
    private static boolean requestSucceeded;
    /**
     * This is a soft reference, so the garbage collector may clear it under memory pressure; if
     * that happens, neither onRealNameVerified nor onCancel fires.
     */
    private static SoftReference<RealNameCallback> callbackRef;

    /**
     * 检查是否已经实名认证
     */
    public static void checkRealName(BaseActivity activity, RealNameCallback callback) {
        // Returns silently, without calling either callback.
        if (shouldSkipCheck()) {
            // 配置文件里不需要检查实名制，或者已验证过实名制
            return;
        }

        callbackRef = new SoftReference<>(callback);
        UserSession userSession = SessionManager.getSession();
        if (userSession == null) {
            return;
        }
        String account = userSession.getAccount();
        if (account == null) {
            return;
        }
        // The server is queried when the account differs from the cached one or the last query
        // failed. Otherwise the account is the same, the last query succeeded and verification is
        // known to be missing, so the else branch opens the verification screen.
        if (!account.equals(lastAccount) || !requestSucceeded) {
            requestSucceeded = false;
            realNameVerified = false;
            lastAccount = account;
            activity.showWaiting(0);
            DataRequestManager requestManager = new DataRequestManager();
            NetWriter write = new NetWriter();
            String url = write.url(1023);
            requestManager.loadAsyncWithCache(RefreshType.ACT, 1023,
                    url, ProtocolData.Response_1023.class, null, null,
                    new DataListener<ProtocolData.Response_1023>() {
                        @Override
                        public void onPulled(int pageIndex, ProtocolData.Response_1023 response, LoadOptions options) {
                            if (activity != null) {
                                activity.hideWaiting();
                            }
                            // Verified is reset first, so a failed reply never leaves an older
                            // true value in place.
                            requestSucceeded = response.resultState ==BaseNdData.RESULT_SUCCSSED;
                            realNameVerified = false;
                            if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                realNameVerified = response.hasRealName;
                                if (realNameVerified) {
                                    if (callbackRef != null && callbackRef.get() != null) {
                                        callbackRef.get().onRealNameVerified();
                                    }
                                } else {
                                    // requestSucceeded is now true and lastAccount equals the
                                    // account, so this second call skips the query and takes the
                                    // else branch to start RealNameCheckActivity. It also replaces
                                    // callbackRef with the same callback.
                                    checkRealName(activity, callback);
                                }
                            } else {
                                ToastUtil.show(response.errMsg);
                            }
                        }

                        @Override
                        public void onError(int type, int errorCode, LoadOptions options) {
                            requestSucceeded = false;
                            realNameVerified = false;
                            if (activity != null) {
                                activity.hideWaiting();
                            }
                            ToastUtil.show("errorCode:" + errorCode);
                        }

                        @Override
                        public void onException(int type, int errorCode, LoadOptions options, Throwable throwable) {
                            // Exceptions are handed to the shared helper rather than handled here,
                            // so this method does not hide the waiting dialog itself.
                            DataListenerHelper.dispatchException(this, type, errorCode, options, throwable);
                        }
                    }, true);
        } else {
            Intent i = new Intent(activity, RealNameCheckActivity.class);
            i.putExtra("phone", userSession.getPhone());
            i.putExtra("account", account);
            activity.startActivityForResult(i, REQUEST_CODE_REAL_NAME);
            lastAccount = account;
        }
    }

    /**
     * Returns true when the needCheckRealName resource is off, or when the current account matches
     * the cached one and both verified and requestSucceeded are true. It returns false when there
     * is no session.
     */
    public static boolean shouldSkipCheck() {
        if (!ResourceUtil.getBoolean(R.bool.needCheckRealName)) {
            return true;
        }

        UserSession userSession = SessionManager.getSession();
        if (userSession == null) {
            return false;
        }

        String account = userSession.getAccount();
        return account != null && account.equals(lastAccount) && realNameVerified && requestSucceeded;
    }

    /** True when no check is needed: the check is off, or the account is verified. */
    public static boolean isVerified() {
        return shouldSkipCheck();
    }

    /**
     * On RESULT_OK the current account is cached as verified and onRealNameVerified fires. On any
     * other result realNameVerified is still false from the server reply, so onCancel fires.
     * requestSucceeded is left as it is.
     */
    public static void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REAL_NAME) {
            if (resultCode == Activity.RESULT_OK) {
                lastAccount = SessionManager.getSession().getAccount();
                realNameVerified = true;
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onRealNameVerified();
            }
            if (!realNameVerified) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onCancel();
                } else {
                    LogUtil.d("Lost WeakReference:" + callbackRef);
                }
            }
        }
    }

    /**
     * Passing false forces the next checkRealName call to query the server again, even for the
     * same account.
     */
    public static void setRequestSucceeded(boolean requestSucceeded) {
        RealNameChecker.requestSucceeded = requestSucceeded;
    }
}
