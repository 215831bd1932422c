/*
 * Maps UserSession to and from preferences by reflection. Each non-static declared field of type
 * String, int, long or boolean is stored under the field's name; fields of other types are skipped
 * both ways. load, build() and getSession read; save, saveSession and build(session) write.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stores the session in the preferences file "user_session", one entry per field, and loads it
 * back. A stored session has a user id.
 */
public class SessionBuilder {
    private static final String PREFS_NAME = "user_session";

    private static SharedPreferences prefs() {
        return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored session, or null when none is stored. */
    public UserSession load() {
        SharedPreferences prefs = prefs();
        // The userId key alone decides whether a session exists; without it, any other stored keys
        // are ignored.
        if (!prefs.contains("userId")) {
            return null;
        }
        UserSession session = new UserSession();
        try {
            for (Field f : UserSession.class.getDeclaredFields()) {
                // A field with no stored key keeps its initial value from the UserSession
                // constructor instead of receiving a default.
                if (Modifier.isStatic(f.getModifiers()) || !prefs.contains(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                String name = f.getName();
                if (t == String.class) {
                    f.set(session, prefs.getString(name, null));
                } else if (t == int.class) {
                    f.setInt(session, prefs.getInt(name, 0));
                } else if (t == long.class) {
                    f.setLong(session, prefs.getLong(name, 0L));
                } else if (t == boolean.class) {
                    f.setBoolean(session, prefs.getBoolean(name, false));
                }
            }
        } catch (IllegalAccessException e) {
            // A reflection failure makes load report no session instead of returning a half-filled
            // one.
            return null;
        }
        return session;
    }

    public UserSession build() {
        return load();
    }

    public UserSession getSession() {
        return load();
    }

    /** Stores session and returns it. */
    public UserSession build(UserSession session) {
        save(session);
        return session;
    }

    public void saveSession(UserSession session) {
        save(session);
    }

    /** Replaces the stored session by session; null clears it. */
    public void save(UserSession session) {
        // Clearing in the same editor makes the save a full replacement. A field holding null
        // matches none of the checks and is not written, so after a load it keeps its initial
        // value.
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (session != null) {
            try {
                for (Field f : UserSession.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(session);
                    // Field.get returns primitive values boxed, hence the wrapper-type checks.
                    if (v instanceof String) {
                        editor.putString(f.getName(), (String) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(f.getName(), (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(f.getName(), (Long) v);
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(f.getName(), (Boolean) v);
                    }
                }
            } catch (IllegalAccessException e) {
                // On failure nothing is committed, so the previously stored session stays.
                return;
            }
        }
        // commit writes synchronously, so a load right after this call sees the new session.
        editor.commit();
    }
}
