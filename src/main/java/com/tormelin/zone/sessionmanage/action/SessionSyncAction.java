package com.tormelin.zone.sessionmanage.action;

import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.ActivityHost;
import com.tormelin.zone.sessionmanage.SessionHelper;
import com.tormelin.zone.sessionmanage.UserSession;

/**
 * Renews a session from the server's user info with its account, so the profile just sent is
 * in it. Without a session there is nothing to sync: skipped is set.
 */
public class SessionSyncAction extends AsyncTask<String, Void, SessionActionResult> {
    private final ActivityHost host;
    private final boolean showWaiting;
    private final UserSession session;
    protected boolean skipped;

    /** data and finish are not needed by the sync itself. */
    public SessionSyncAction(ActivityHost host, boolean showWaiting, UserSession session, Intent data, boolean finish) {
        this.host = host;
        this.showWaiting = showWaiting;
        this.session = session;
    }

    @Override
    protected void onPreExecute() {
        if (showWaiting && host != null) {
            host.showWaiting(0);
        }
    }

    @Override
    protected SessionActionResult doInBackground(String... params) {
        if (session == null) {
            skipped = true;
            return new SessionSyncResult(2);
        }
        UserSession renewed = new SessionHelper(host == null ? null : host.getActivity())
                .loadSession(session.getAccount(), null);
        return new SessionSyncResult(renewed != null ? 1 : 2);
    }

    @Override
    protected void onPostExecute(SessionActionResult result) {
        onPostExecute((SessionSyncResult) result);
    }

    /** The outcome as a sync result (all results are); hides the waiting indicator. */
    protected void onPostExecute(SessionSyncResult result) {
        if (showWaiting && host != null) {
            host.hideWaiting();
        }
    }
}
