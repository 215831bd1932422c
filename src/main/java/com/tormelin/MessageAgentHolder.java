/*
 * Lazily resolves a MessageAgent by loading MESSAGE_AGENT_CLASS from the "/single/push" module
 * through ModuleLoader, and caches it in the public static agent. When loading yields null, a
 * do-nothing agent is cached instead, so getMessageAgent never returns null.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;

import com.tormelin.message.MessageAgent;
import com.tormelin.message.MessageListener;
import com.tormelin.message.MessagePushListener;
import com.tormelin.message.MessageSdk;
import loader.ModuleLoader;

public class MessageAgentHolder {

    public static MessageAgent agent;

    public static String MESSAGE_AGENT_CLASS = "com.tormelin.message.MessageAgentImpl";

    public static MessageAgent getMessageAgent() {
        if (agent != null) {
            return agent;
        }

        agent = (MessageAgent) ModuleLoader.load("/single/push", MESSAGE_AGENT_CLASS);

        if (agent == null) {
            // The fallback ignores register, init and onAppStart, and returns null from getToken
            // and getSdk, so callers must accept null from those two.
            agent = new MessageAgent() {
                @Override
                public void register(MessagePushListener listener) {
                }

                @Override
                public void init(Context context, String id, MessageListener listener) {
                }

                @Override
                public void onAppStart(Activity activity) {

                }

                @Override
                public String getToken() {
                    return null;
                }

                @Override
                public MessageSdk getSdk() {
                    return null;
                }
            };
        }
        return agent;
    }
}
