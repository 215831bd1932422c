/*
 * Hosts a payment page in a WebView with JavaScript enabled and an AliPayResults client. It loads
 * the "url" extra by POST when "postData" is present, otherwise by GET, adding a Referer header
 * from "webHeadRefer" if one is given. onCreate runs layout, title, initView, initData and loadUrl
 * in that order, because the client must exist before initData binds it to this activity. Results
 * from child activities come back through onActivityResult, which finishes with RESULT_OK and
 * needQuitOrNot once that flag is set.
 */
package com.ralmetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.changdulib.util.WebViewUtil;
import com.ralmetix.android.lib.R;
import com.ralmetix.web.AliPayResults;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity
{
    protected WebView webView;
    protected String url;
    protected byte[] postData;
    protected boolean hideWaitCursor = false;
    protected String title;
    protected String referer = "";
    protected WebViewClient webViewClient;

    protected boolean canGoBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, the screen closes and skips the rest of setup.
        try{
            this.setContentView(R.layout.ipay_webview_page);
        }catch(Exception e){
            e.printStackTrace();
            this.finish();
            return;
        }
		disableFlingExit();

		title = this.getIntent().getStringExtra("title");
		referer = getIntent().getStringExtra("webHeadRefer");

		// A missing or empty title falls back to the default recharge title.
		if(title==null || title.length()==0){
			title = this.getString(R.string.ipay_recharge_title);
		}

        initView();
        initData();
		loadUrl();
    }

    private void initView()
    {
        webView = (WebView) findViewById(R.id.webview);
        setupWebView();
        setTitleText(title);
        setupTitleBar();
    }

    private void startPayResult()
    {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("needQuitOrNot", needQuitOrNot);
        startActivityForResult(intent, 1000);
    }

    private void setupWebView()
    {
        // Without a webview view, webViewClient stays null and initData binds nothing.
        if (webView != null)
        {
        	// 启用支持javascript
        	webViewClient = new AliPayResults();
            webView.setWebViewClient(webViewClient);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        }
    }

    /**
     * 初始化数据
     */
    protected void initData()
    {
	    // When absent, canGoBack defaults to true and hideWaitCursor to false.
	    url = getIntent().getStringExtra("url");
	    postData = getIntent().getByteArrayExtra("postData");
	    canGoBack = getIntent().getBooleanExtra("canGoBack", true);
	    hideWaitCursor = getIntent().getBooleanExtra("hideWaitCursor", false);

        // The client receives the current needQuitOrNot and hideWaitCursor values.
        if(webViewClient!=null){
        	((AliPayResults)webViewClient).bindActivity(this, needQuitOrNot, hideWaitCursor);
        }
    }

    protected void loadUrl()
    {
        // A null or empty url loads nothing and leaves the page blank.
        if (url == null || url.length() <= 0)
        {
            return;
        }
        // Each load is also passed to SensorsDataAutoTrackHelper with the same arguments.
        if (postData != null){
            webView.postUrl(url, postData);
            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData);
        }else{
            if (!TextUtils.isEmpty(referer)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Referer", referer);
                webView.loadUrl(url, map);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url, map);
            } else {
        	    webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideWaiting();

		// A child can only raise needQuitOrNot; a false or missing flag leaves the current value.
		if (data!=null){
			boolean needQuit = data.getBooleanExtra("needQuitOrNot", false);
			if (needQuit)
			{
				needQuitOrNot = needQuit;
			}
		}

		// Once the flag is set, the child's Intent, or a new one, goes back with it. This lets the
		// chain of screens close back to the starter; PayActivity, for example, treats RESULT_OK
		// as success.
		if (needQuitOrNot){
			Intent intent = data;
			if (intent == null) {
				intent = new Intent();
			}
			intent.putExtra("needQuitOrNot", true);
			setResult(RESULT_OK, intent);
			this.finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is torn down before super.onDestroy runs.
        WebViewUtil.destroyWebView(webView);

        super.onDestroy();

        hideWaiting();
    }

    /**
     * 处理webView的回退机制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through page history while canGoBack allows it and history exists; otherwise
        // the base class handles the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
                if(canGoBack){
                    if (webView != null && webView.canGoBack())
                    {
                        webView.goBack();
                        return true;
                    }
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
