/*
 * Sends a content request through a callback while a waiting overlay is shown, and retries failed
 * loads after 3 seconds each. load starts the cycle: it resets the count and clock, installs a
 * listener through ContentLoader.setLoadListener and makes the first delivery; hideWaiting clears
 * that listener and the overlay.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.PageLoadListener;
import com.tormelin.zone.loder.ContentLoader;

public class WaitRetryLoader {
    BaseActivity activity;

    public interface WmlInfoCallback {
        void deliver(ProtocolData.MulityWMLInfo req);
    }

    private WmlInfoCallback callback;

    private PageLoadListener loadListener;

    int maxRetries = 5;
    int retryCount = 0;
    int timeoutSeconds = 15;

    long startTime = 0;

    public WaitRetryLoader(BaseActivity activity, WmlInfoCallback callback, PageLoadListener listener) {
        this.activity = activity;
        this.callback = callback;
        this.loadListener = listener;
    }

    /**
     * Runs on the main handler; if the overlay was dismissed meanwhile, it cleans up without
     * retrying and without telling loadListener.
     */
    private void scheduleRetry(ProtocolData.MulityWMLInfo req) {
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isWaiting()) {
                    hideWaiting();
                    return;
                }
                // 重试
                retryCount++;
                callback.deliver(req);
            }
        }, 3000);
    }

    private void hideWaiting() {
        ContentLoader.setLoadListener(null);
        activity.hideWaitingAll();
    }

    public void load(ProtocolData.MulityWMLInfo req) {
        retryCount = 1;
        startTime = System.currentTimeMillis();

        activity.showWaitingAll();
        ContentLoader.setLoadListener(new PageLoadListener() {
            @Override
            public void onFail(int api) {
                // retryCount starts at 1, so at most five deliveries are made; a failure more than
                // 15 s after load also ends retries, for example a third failure at 16 s.
                if (retryCount < maxRetries && ((System.currentTimeMillis() - startTime) / 1000f) <= timeoutSeconds) {
                    // 重试
                    scheduleRetry(req);
                    return;
                } else {
                    hideWaiting();
                    loadListener.onFail(api);
                }
            }

            @Override
            public void onSuccess() {
                // The outer listener is told before the overlay is hidden.
                loadListener.onSuccess();
                hideWaiting();
            }
        });
        callback.deliver(req);
    }
}
