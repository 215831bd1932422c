/*
 * Push-messaging contract: report the backing SDK and the registration token, initialize with a
 * channel, track app start and register for pushes.
 */
package com.tormelin.message;

import android.app.Activity;
import android.content.Context;

import com.tormelin.AdvertiseBaseApi;

public interface MessageAgent extends AdvertiseBaseApi {
    MessageSdk getSdk();
    String getToken();
    void init(Context context, String channelId, MessageListener listener);
    void onAppStart(Activity activity);
    void register(MessagePushListener listener);
}
