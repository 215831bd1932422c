package com.tormelin.zone.sessionmanage;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Synchronous account requests for the session tasks (run off the main thread). Methods returning
 * int give 0 on success; getErrorMessage holds the server's message of the last request.
 */
public class SessionHelper {
    private String errorMessage;
    private ProtocolData.GetUserInfoResponse userInfo;

    public SessionHelper(Context context) {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The user info of the last successful loadSession. */
    public ProtocolData.GetUserInfoResponse getUserInfo() {
        return userInfo;
    }

    /**
     * Requests the user info (1001), with account and password when given, and on success installs
     * and stores the new session. Returns null on failure.
     */
    public UserSession loadSession(String account, String password) {
        NetWriter writer = new NetWriter();
        writer.append("UtcOffset", AppUtil.getUtcOffset());
        writer.append("android_id", AppUtil.getAndroidId());
        if (!TextUtils.isEmpty(account)) {
            writer.append("account", account);
            writer.append("password", password);
        }
        ProtocolData.GetUserInfoResponse response = request(writer.url(1001), ProtocolData.GetUserInfoResponse.class);
        if (response == null || response.resultState != BaseNdData.RESULT_SUCCSSED) {
            return null;
        }
        userInfo = response;
        UserSession session = new UserSession().build(null, response);
        if (!TextUtils.isEmpty(password)) {
            session.setPassword(password);
        }
        SessionManager.setSession(session);
        new SessionBuilder().save(session);
        return session;
    }

    public int login(String account, String password) {
        return loadSession(account, password) != null ? 0 : 1;
    }

    /** Registers the phone number with its SMS code (50035). */
    public int register(int regMode, String phone, String verifyCode) {
        NetWriter writer = new NetWriter();
        writer.append("Phone", phone);
        writer.append("SMSCode", verifyCode);
        writer.append("RegMode", regMode);
        ProtocolData.BaseResponse response = request(writer.url(50035), ProtocolData.BaseResponse.class);
        return response != null && response.resultState == BaseNdData.RESULT_SUCCSSED ? 0 : 1;
    }

    /** Gets an account for this device; on success getErrorMessage holds the account. */
    public int getAccountId() {
        UserSession session = loadSession(null, null);
        if (session == null || TextUtils.isEmpty(session.getAccount())) {
            return 1;
        }
        errorMessage = session.getAccount();
        return 0;
    }

    private <T extends BaseNdData> T request(String url, Class<T> clazz) {
        T response = new DataRequestManager(Looper.getMainLooper()).loadFromCache(RefreshType.ACT, 0, url, clazz);
        errorMessage = response == null ? null : response.errMsg;
        return response;
    }
}
