package com.tormelin.zone.style.view.form;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.zone.style.view.FormView;

/**
 * Web client of a form's HTML content: pictures load once the page is in, and links run as the
 * form's actions.
 */
public class ContentWebClient extends WebViewClient {
    private final FormView formView;

    public ContentWebClient(FormView formView) {
        this.formView = formView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        formView.performAction(view, url);
        return true;
    }
}
