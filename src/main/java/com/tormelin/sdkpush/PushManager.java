package com.tormelin.sdkpush;

import android.content.Context;

import com.tormelin.MessageAgentHolder;

/**
 * Registration of the app with the push service, started once per process.
 */
public class PushManager {
    private static PushManager instance;
    /** Set by the caller before registering, so a second start does not register again. */
    public boolean initialized;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Registers with the push agent; the token reaches the agent through its callback. */
    public void register() {
        MessageAgentHolder.getMessageAgent().register(null);
    }
}
