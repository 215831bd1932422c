package com.tormelin.share;

import java.util.Map;

/**
 * Result of a third-party sign-in: the platform's user fields, an error or a cancel.
 */
public interface ShareAuthListener {
    void onComplete(int platform, int action, Map<String, String> result);

    void onError(int platform, int action, Throwable t);

    void onCancel(int platform, int action);
}
