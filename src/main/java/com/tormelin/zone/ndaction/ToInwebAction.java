package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tormelin.zone.ShowInfoBrowserActivity;

/**
 * toinweb(url): opens a web page in the in-app browser.
 */
public class ToInwebAction extends NdActionBase {

    /**
     * Wraps a web link into a toinweb action, so the router opens it in the app; other strings are
     * returned as they are.
     */
    public static String convertUrl(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url.trim())) {
            return NdActionBuilder.formatAction(ACTION_TO_IN_WEB, url.trim());
        }
        return url;
    }

    @Override
    public String getHandlerName() {
        return ACTION_TO_IN_WEB;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl url, NdActionHandler handler, boolean needHandleNow) {
        if (getActivity() == null || TextUtils.isEmpty(url.getUrl())) {
            return RESULT_ERROR;
        }
        Intent intent = newIntent(url, ShowInfoBrowserActivity.class);
        intent.putExtra(ShowInfoBrowserActivity.KEY_URL, url.getUrl());
        getActivity().startActivity(intent);
        return RESULT_SUCCESS;
    }
}
