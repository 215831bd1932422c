package com.tormelin.zone.sessionmanage;

/**
 * Told when a registration or login has produced a session. Listeners override either name;
 * onSessionLoaded passes on to onSessionReady.
 */
public interface SessionListener {
    default void onSessionLoaded(UserSession session) {
        onSessionReady(session);
    }

    default void onSessionReady(UserSession session) {
    }
}
