package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.zone.style.StyleActivity;

import app.url.ActionUrlParser;

/**
 * readbyte / readbyte18: opens the server page the action names in a style page.
 */
public class ReadBtyeNdAction extends NdActionBase {

    /** Told of a page action: its protocol id and its parsed form. */
    public interface ActionCallback {
        boolean onAction(int action, NdActionUrl actionUrl);
    }

    /** Asked to load the page of a readbyte action. */
    public interface Callback {
        boolean onRequest(int requestId, NdActionUrl url);
    }

    static boolean isPageAction(String action) {
        return ACTION_READ_BYTE.equals(action) || ACTION_READ_BYTE_18.equals(action)
                || ACTION_READ_COMMENT.equals(action);
    }

    /**
     * The protocol id: the ActionID parameter of the page url, else the one written in the url.
     */
    static int getRequestId(NdActionUrl url) {
        String tag = url.getParam(NdActionUrl.KEY_PULL_TAG);
        if (!TextUtils.isEmpty(tag) && TextUtils.isDigitsOnly(tag)) {
            return Integer.parseInt(tag);
        }
        return ActionUrlParser.parseActionId(url.getUrl());
    }

    @Override
    public String getHandlerName() {
        return ACTION_READ_BYTE;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl ndActionUrl, NdActionHandler handler, boolean needHandleNow) {
        if (getActivity() == null || TextUtils.isEmpty(ndActionUrl.getUrl())) {
            return RESULT_ERROR;
        }
        Intent intent = newIntent(ndActionUrl, StyleActivity.class);
        intent.putExtra(StyleActivity.KEY_CODE_VISIT_URL, ndActionUrl.getRawUrl());
        // inside the home screen's group the page opens in the group
        AbstractActivityGroup.ActivityGroupManager.launch(getActivity(), StyleActivity.class, intent.getExtras(), intent.getFlags());
        return RESULT_SUCCESS;
    }

    @Override
    protected int onDispatchWithView(android.webkit.WebView webView, NdActionUrl ndActionUrl, NdActionHandler handler) {
        return onDispatchWithoutView(ndActionUrl, handler, true);
    }
}
