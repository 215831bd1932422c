package com.tormelin.zone.sessionmanage;

import android.text.TextUtils;

import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Holds the signed-in user in memory and hands its session id to NetWriter. The get and set
 * methods under their several names all act on the one session.
 */
public class SessionManager {
    private static UserSession session;

    public static UserSession getInstance() {
        return session;
    }

    public static UserSession getSession() {
        return session;
    }

    public static UserSession getCurrentSession() {
        return session;
    }

    public static UserSession getUserInfo() {
        return session;
    }

    public static UserSession getCurrent() {
        return session;
    }

    public static UserSession getUser() {
        return session;
    }

    public static UserSession getUserSession() {
        return session;
    }

    public static synchronized void setSession(UserSession userSession) {
        session = userSession;
        if (userSession != null && !TextUtils.isEmpty(userSession.getSessionId())) {
            NetWriter.setSessionID(userSession.getSessionId());
        }
    }

    public static void setCurrent(UserSession userSession) {
        setSession(userSession);
    }

    /** Sets the session and stores it in the preferences. */
    public static void saveUserSession(UserSession userSession) {
        setSession(userSession);
        new SessionBuilder().save(userSession);
    }

    /** A session exists (a guest account counts). */
    public static boolean isSessionValid() {
        return session != null;
    }

    /** A session with an account exists. */
    public static boolean isLoggedIn() {
        return session != null && !TextUtils.isEmpty(session.getAccount());
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }
}
