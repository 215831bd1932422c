/*
 * Lets the pay page's WebView hand each url it is about to load to
 * PayAgentRegistry.interceptWebPay, whose answer becomes the WebView's override decision. Until
 * bindActivity stores a host activity, nothing is intercepted. A failed result is ignored; on
 * success PayManager is told, then the page either loads the returned url or closes its activity
 * with RESULT_OK.
 */
package com.ralmetix.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmetix.app.PayAgentRegistry;
import com.ralmetix.app.PayManager;

/**
 * Web client of the pay page: hands pay links to the pay agents and closes the page on success.
 */
public class AliPayResults extends WebViewClient {
    private Activity activity;
    private boolean needQuit;

    public interface AliPayCallback {
        void onResult(AliPayResult result);
    }

    public static class AliPayResult {
        public boolean success;
        public String returnUrl;
        public String resultCode;
    }

    public void bindActivity(Activity activity, boolean needQuit, boolean hideWaitCursor) {
        this.activity = activity;
        this.needQuit = needQuit;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        if (activity == null) {
            return false;
        }
        return PayAgentRegistry.interceptWebPay(activity, url, new AliPayCallback() {
            @Override
            public void onResult(final AliPayResult result) {
                // The result is moved to the UI thread before the WebView or the activity is
                // touched, whatever thread the agent reports on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.success) {
                            return;
                        }
                        PayManager.notifyPaySuccess();
                        if (result.returnUrl != null && result.returnUrl.length() > 0) {
                            view.loadUrl(result.returnUrl);
                        } else {
                            // With no return url the activity ends, and needQuitOrNot carries the
                            // flag given to bindActivity back to the caller.
                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("needQuitOrNot", needQuit));
                            activity.finish();
                        }
                    }
                });
            }
        });
    }
}
