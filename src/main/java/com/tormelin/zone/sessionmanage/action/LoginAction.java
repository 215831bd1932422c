package com.tormelin.zone.sessionmanage.action;

import com.tormelin.ApplicationInit;
import com.tormelin.zone.sessionmanage.SessionHelper;

/**
 * Renews the session after the server asked for a new login (10003).
 */
public class LoginAction {
    private static final LoginAction instance = new LoginAction();

    public static LoginAction getInstance() {
        return instance;
    }

    /** Requests a new session synchronously; true when one was installed. */
    public boolean tryLogin() {
        return new SessionHelper(ApplicationInit.appContext).loadSession(null, null) != null;
    }
}
