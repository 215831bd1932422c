package com.tormelin.message;

/**
 * Result of registering for push: the device token, or the failure.
 */
public interface MessagePushListener {
    void onSuccess(String token);

    void onFailure(String error, String message);
}
