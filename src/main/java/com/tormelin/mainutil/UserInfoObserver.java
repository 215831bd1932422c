package com.tormelin.mainutil;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/** Hands new account data to the screens that registered for it. */
public class UserInfoObserver {
    private static final List<ActivityCallback> callbacks = new ArrayList<ActivityCallback>();
    private static ProtocolData.GetUserInfoResponse current;

    /** Registers the screen for the account data that comes later (the home screen registers before its views exist). */
    public static synchronized void register(ActivityCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void unregister(ActivityCallback callback) {
        callbacks.remove(callback);
    }

    /** Keeps the account data and passes it to every registered screen. */
    public static void onUserInfo(ProtocolData.GetUserInfoResponse info) {
        List<ActivityCallback> targets;
        synchronized (UserInfoObserver.class) {
            current = info;
            targets = new ArrayList<ActivityCallback>(callbacks);
        }
        for (ActivityCallback c : targets) {
            c.onUserInfoLoaded(info);
        }
    }

    /** Forgets the account data of the user who logged out. */
    public static synchronized void onLogout() {
        current = null;
    }
}
