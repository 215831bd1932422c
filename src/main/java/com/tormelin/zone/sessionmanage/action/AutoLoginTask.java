/*
 * Background task that asks SessionHelper for a session with no account and no password, then
 * reports the outcome to a LoginCallback on the main thread.
 */
package com.tormelin.zone.sessionmanage.action;

import android.content.Context;
import android.os.AsyncTask;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.SessionHelper;

import login.LoginCallback;

/**
 * Gets a session for this device from the user info request and tells the callback.
 */
public class AutoLoginTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final LoginCallback callback;
    private ProtocolData.GetUserInfoResponse userInfo;

    public AutoLoginTask(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        SessionHelper helper = new SessionHelper(context);
        boolean ok = helper.loadSession(null, null) != null;
        // The user info is read even when the load fails, but it is passed on only on success.
        userInfo = helper.getUserInfo();
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Without a callback the result is dropped.
        if (callback == null) {
            return;
        }
        if (ok) {
            // onUserInfo runs before onSuccess, so the callback already has the profile when it is
            // told of success.
            callback.onUserInfo(userInfo);
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}
