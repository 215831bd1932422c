package login;

import com.tormelin.netprotocol.ProtocolData;

/** Told how a login attempt ended. */
public interface LoginCallback {
    void onSuccess();

    void onFailed();

    /** Told of the user info the login got, before onSuccess. */
    void onUserInfo(ProtocolData.GetUserInfoResponse response);
}
