/*
 * Wraps the Umeng push SDK behind MessageAgent. init reads the app key and message secret from
 * manifest metadata, configures Umeng, installs the message and notification-click handlers and
 * starts registration. onAppStart and register do nothing until init has created the push agent.
 * Custom messages are copied into PushMessage objects and handed to the listener given to init.
 * The registration token is cached in registerId, first from the agent and then from each
 * successful register callback.
 */
package com.tormelin.message;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.tormelin.AppMetaDataUtil;
import com.tormelin.common.ToastUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MessageAgentImpl implements MessageAgent {
    private PushAgent mPushAgent;
    private Context context;
    private String chanelId;
    private String APP_KEY;
    private String APP_SECRET;
    private String registerId;
    private MessageListener listener;

    /**
     * Installed on the push agent by init; it reads the listener field when each message arrives,
     * so the latest init call decides who receives messages.
     */
    public UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Click tracking is guarded against both exceptions and errors, so a failure there
            // never stops delivery to the listener.
            try {
                UTrack.getInstance(context).trackMsgClick(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Messages with a null or empty custom payload are tracked but not forwarded.
            if (!TextUtils.isEmpty(msg.custom)) {
                PushMessage pushMessage = new PushMessage();
                pushMessage.custom = msg.custom;
                pushMessage.title = msg.title;
                pushMessage.text = msg.text;
                listener.onMessage(pushMessage);
            }
        }

        @Override
        public Notification getNotification(Context context, UMessage msg) {
            int id = msg.builder_id;
            // Notifications are built by the default Umeng handler.
            return super.getNotification(context, msg);
        }
    };

    @Override
    public MessageSdk getSdk() {
        return MessageSdk.UMENG;
    }

    @Override
    public String getToken() {
        return registerId;
    }

    @Override
    public void init(Context context, String chanelId, MessageListener messageListener) {
        // Context, keys, channel and listener are refreshed on every call, even when the early
        // return below skips setup.
        this.context = context;
        APP_KEY = AppMetaDataUtil.getMetaDataTrimmed(context, "UMENG_APP_KEY");
        APP_SECRET = AppMetaDataUtil.getMetaDataTrimmed(context, "UMENG_MESSAGE_SECRET");
        this.chanelId = chanelId;
        this.listener = messageListener;

        // Only the first call configures Umeng; a repeated init just swaps in the new listener.
        if (mPushAgent != null) {
            return;
        }

        UMConfigure.init(context, APP_KEY, chanelId, UMConfigure.DEVICE_TYPE_PHONE, APP_SECRET);

        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setMessageHandler(messageHandler);
        // Runs after mPushAgent is assigned, so register's guard passes; no listener is told the
        // result.
        register(null);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, final UMessage msg) {
                PushAutoTrackHelper.onUMengNotificationClick(msg);
                ToastUtil.showNotice(msg.custom);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // Takes whatever the agent already holds; onSuccess in register overwrites it once
        // registration completes.
        registerId = mPushAgent.getRegistrationId();
    }

    @Override
    public void onAppStart(Activity activity) {
        if (mPushAgent != null)
            mPushAgent.onAppStart();
    }

    @Override
    public void register(final MessagePushListener listener) {

        if (mPushAgent != null) {
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String token) {
                    // The token is stored before the caller is notified, so getToken called inside
                    // onSuccess already returns token.
                    registerId = token;
                    if (listener != null) {
                        listener.onSuccess(token);
                    }
                }

                @Override
                public void onFailure(String error, String message) {
                    if (listener != null) {
                        listener.onFailure(error, message);
                    }
                }
            });
        }
    }
}
