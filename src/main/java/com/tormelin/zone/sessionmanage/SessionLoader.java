/*
 * Static shortcuts that each build a new SessionBuilder and pass the load or store to it; save and
 * saveSession do the same thing.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;

/**
 * Loads and stores the session through SessionBuilder.
 */
public class SessionLoader {
    public static UserSession load(Context context) {
        return new SessionBuilder().load();
    }

    public static void save(UserSession session, Context context) {
        new SessionBuilder().save(session);
    }

    public static void saveSession(UserSession session, Context context) {
        new SessionBuilder().save(session);
    }
}
