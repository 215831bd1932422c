/*
 * Loads the visit URL into a WebView with JavaScript and DOM storage turned on. Links with the
 * ndaction prefix go to NdActionDispatcher together with this activity's handler. Actions reply
 * with MSG_RELOAD, which reloads the page, or MSG_RECHARGE, which opens recharge. Back steps
 * through the page history before leaving the activity, and the WebView is destroyed with it.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.BaseBrowserActivity;
import com.tormelin.R;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.NdActionHandler;

/**
 * In-app browser: shows the page named by the "code_visit_url" extra; ndaction links in it run
 * through NdActionDispatcher with this page as their host.
 */
public class ShowInfoBrowserActivity extends BaseBrowserActivity {
    public static final String KEY_URL = EXTRA_VISIT_URL;
    /** Messages actions send to the page. */
    private static final int MSG_RELOAD = 3101;
    /**
     * Opens the recharge screen from this activity.
     */
    private static final int MSG_RECHARGE = 4010;

    private WebView webView;

    private final NdActionHandler handler = new NdActionHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A reload message that arrives before initView has set webView is dropped.
            if (msg.what == MSG_RELOAD && webView != null) {
                webView.reload();
            } else if (msg.what == MSG_RECHARGE) {
                RechargeNavigator.showRecharge(ShowInfoBrowserActivity.this);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.ipay_webview_page;
    }

    @Override
    public NdActionHandler getNdActionHandler() {
        return handler;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other links return false and load in the WebView. An ndaction link that the
                // dispatcher does not handle loads there as well.
                return NdActionBase.hasPrefix(url, NdActionBase.NDACTION_PREFIX)
                        && NdActionDispatcher.getInstance(ShowInfoBrowserActivity.this)
                        .dispatch(view, url, null, handler, true);
            }
        });
        String url = getVisitUrl();
        // A missing or about:blank address leaves the WebView empty.
        if (url != null && !isAboutBlank(url)) {
            webView.loadUrl(url);
        }
    }

    /** A finished payment made from the page: the page is loaded again to show its new state. */
    public void onPayResult(String result) {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the WebView along with the activity.
            webView.destroy();
        }
        super.onDestroy();
    }
}
