/*
 * Turns action strings into work for one activity. Every url path, instance or static, ends in the
 * private run, which trims and parses the string. It then opens a plain web link in
 * ShowInfoBrowserActivity, or creates the NdActionBase for the action name, adds extra, args and
 * listeners to it, and maps its integer result to a boolean. Records and items are opened by
 * feeding one of their strings back into dispatch. The recharge, login, download and page-action
 * helpers start screens or pass parsed page actions to a callback without going through run.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.DownloadData;
import com.tormelin.download.DownloadDialogActivity;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.search.SearchItems;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import app.item.DownloadTaskRecord;
import app.item.ItemData;

/**
 * Runs action strings for an activity: "ndaction:name(params)" goes to the NdActionBase subclass
 * that res/raw/nd_action names for it, a web link opens in the in-app browser.
 */
public class NdActionDispatcher {
    /**
     * Used as the context of created actions and to start screens; when it is null, run returns
     * false for every url.
     */
    private final Activity activity;

    private NdActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new dispatcher on each call and caches nothing; the other factories below all
     * delegate here.
     */
    public static NdActionDispatcher getInstance(Activity activity) {
        return new NdActionDispatcher(activity);
    }

    public static NdActionDispatcher from(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher with(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher of(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher create(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher forActivity(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher getDispatcher(Activity activity) {
        return getInstance(activity);
    }

    public static NdActionDispatcher createAction(Activity activity) {
        return getInstance(activity);
    }

    /**
     * Returns true when the url was handled: an action class took it without error, or a web link
     * was opened.
     */
    public boolean dispatch(WebView webView, String url, Bundle args, NdActionHandler handler,
                            boolean needHandleNow) {
        return run(webView, url, "", args, handler, null, needHandleNow);
    }

    public boolean dispatch(WebView webView, String url, Bundle args, NdActionHandler handler,
                            boolean needHandleNow, long requestId) {
        return dispatch(webView, url, args, handler, needHandleNow);
    }

    /**
     * For a web view's link: actions run with the web view, any other url goes to listener.
     */
    public boolean dispatchLink(WebView webView, String url, NdActionBase.OnActionDispatchedListener listener,
                            NdActionHandler handler, boolean needHandleNow) {
        // Only ndaction-prefixed strings reach run here, so this method never opens an http link
        // in the in-app browser itself; such a link is the listener's to handle, and with no
        // listener the result is false.
        if (NdActionBase.hasPrefix(url, NdActionBase.NDACTION_PREFIX)) {
            return run(webView, url, "", null, handler, null, needHandleNow);
        }
        return listener != null && listener.onDispatched(webView, url);
    }

    public boolean dispatch(String url, boolean needHandleNow) {
        return dispatch(null, url, null, null, needHandleNow);
    }

    public boolean execute(WebView webView, String url, Bundle args, NdActionHandler handler,
                           boolean needHandleNow) {
        return dispatch(webView, url, args, handler, needHandleNow);
    }

    public boolean execute(WebView webView, String url, Bundle args, NdActionHandler handler,
                           boolean needHandleNow, long requestId) {
        return dispatch(webView, url, args, handler, needHandleNow);
    }

    public boolean openUrl(String url, boolean needHandleNow) {
        return dispatch(url, needHandleNow);
    }

    public boolean handleUrl(String url, boolean needHandleNow) {
        return dispatch(url, needHandleNow);
    }

    public boolean dispatchUrl(String url, boolean needHandleNow) {
        return dispatch(url, needHandleNow);
    }

    public boolean dispatchAction(String url, boolean needHandleNow) {
        return dispatch(url, needHandleNow);
    }

    /** Opens a reading record by the read url it keeps. */
    public boolean openRecord(DownloadTaskRecord record) {
        // A null record gives false without dispatching; the string taken from getPackageName must
        // itself be an action or a network link to be handled.
        return record != null && dispatch(record.getPackageName(), true);
    }

    public boolean dispatch(DownloadData.DownloadTaskRecord record) {
        return record != null && dispatch(record.getPackageName(), true);
    }

    /** Opens a favourite or history entry by the read url kept in its summary. */
    public boolean dispatch(ItemData data) {
        // The summary goes through the same run as any url, so an empty summary gives false.
        return data != null && dispatch(data.getSummary(), true);
    }

    /** Opens the recharge screen. */
    public void openRecharge() {
        RechargeNavigator.showRecharge(activity);
    }

    public void openCharge() {
        openRecharge();
    }

    public void toRecharge() {
        openRecharge();
    }

    /**
     * The no-argument dispatch and execute overloads open the recharge screen and dispatch no url.
     */
    public void dispatch() {
        openRecharge();
    }

    public void execute() {
        openRecharge();
    }

    /**
     * The instance methods pass an empty extra and a null listener; only the static methods supply
     * real ones.
     */
    private boolean run(WebView webView, String url, String extra, Bundle args, NdActionHandler handler,
                        ReaduserdoNdAction.ReadUserDoListener listener, boolean needHandleNow) {
        // Rejects before parsing, so a dispatcher with no activity handles nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // Trimmed first so surrounding blanks do not break the prefix parse or the network-url
        // check.
        url = url.trim();
        NdActionBase.NdActionUrl actionUrl = NdActionBase.NdActionUrl.parse(url);
        // A string that does not parse as an action, or the dynamic action, is treated as a link,
        // and for the dynamic action the link is its url. Only an http or https link opens the
        // browser; anything else gives false.
        if (actionUrl == null || NdActionBase.ACTION_DYNAMIC.equals(actionUrl.getAction())) {
            String link = actionUrl == null ? url : actionUrl.getUrl();
            if (!URLUtil.isNetworkUrl(link)) {
                return false;
            }
            Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
            intent.putExtra(ShowInfoBrowserActivity.KEY_URL, link);
            activity.startActivity(intent);
            return true;
        }
        actionUrl.setExtra(extra);
        // a text handed with the action (e.g. feedback) is its content, unless the url names one
        if (extra != null && actionUrl.getParam(NdActionBase.NdActionUrl.KEY_CONTENT) == null) {
            // The check is against null only, so the empty extra of the instance methods also
            // becomes an empty content when the url names none. For example, openUserMessage with
            // img "a.png" and no content in the url adds content=a.png.
            actionUrl.putParam(NdActionBase.NdActionUrl.KEY_CONTENT, extra);
        }
        actionUrl.setBundle(args);
        try {
            // An action name with no class gives null and therefore false.
            NdActionBase action = NdActionBase.createAction(activity, actionUrl.getAction());
            if (action == null) {
                return false;
            }
            // The listener is attached only when the created action is a ReaduserdoNdAction; for
            // any other action it is dropped.
            if (listener != null && action instanceof ReaduserdoNdAction) {
                ((ReaduserdoNdAction) action).setListener(listener);
            }
            if (action instanceof SearchBookNdAction) {
                // a searchbook link opens the search screen on its keyword
                ((SearchBookNdAction) action).setKeywordListener(keyword -> {
                    Bundle extras = new Bundle();
                    extras.putString("keyword", keyword);
                    SearchItems.openSearch(activity, extras);
                });
            }
            // The action's integer result counts as handled only at or above RESULT_SUCCESS; lower
            // codes give false.
            return action.dispatch(webView, actionUrl, handler, needHandleNow) >= NdActionBase.RESULT_SUCCESS;
        } catch (Throwable e) {
            // Any exception or error from creating or running the action is logged and reported as
            // false, so nothing is thrown to the caller.
            LogUtil.printException(e);
            return false;
        }
    }

    /**
     * Runs a readuserdo action (or any other) with extra as the action's extra text and listener
     * told of the server's answer.
     */
    public static boolean dispatchUrl(Activity activity, String url, String extra, Bundle args,
                                      ReaduserdoNdAction.ReadUserDoListener listener) {
        // A fresh dispatcher runs the url with no web view or handler and with needHandleNow true;
        // a null activity gives false. The aliases below all forward here.
        return getInstance(activity).run(null, url, extra, args, null, listener, true);
    }

    public static boolean dispatchReadUserDo(Activity activity, String url, String extra, Bundle args,
                                             ReaduserdoNdAction.ReadUserDoListener listener) {
        return dispatchUrl(activity, url, extra, args, listener);
    }

    public static boolean execute(Activity activity, String url, String extra, Bundle args,
                                  ReaduserdoNdAction.ReadUserDoListener listener) {
        return dispatchUrl(activity, url, extra, args, listener);
    }

    public static boolean doAction(Activity activity, String url, String extra, Bundle args,
                                   ReaduserdoNdAction.ReadUserDoListener listener) {
        return dispatchUrl(activity, url, extra, args, listener);
    }

    public static boolean dispatch(Activity activity, String url, String extra, Bundle args,
                                   ReaduserdoNdAction.ReadUserDoListener listener) {
        return dispatchUrl(activity, url, extra, args, listener);
    }

    public static boolean dispatchWithArgs(Activity activity, String url, String extra, Bundle args,
                                           ReaduserdoNdAction.ReadUserDoListener listener) {
        return dispatchUrl(activity, url, extra, args, listener);
    }

    /**
     * Opens a user's message page; img is the user's head image, handed to the page as extra.
     */
    public static boolean openUserMessage(Activity activity, String url, String img) {
        // img travels as the extra, so the action sees it as content unless the url already names
        // one.
        return dispatchUrl(activity, url, img, null, null);
    }

    public static boolean dispatch(Activity activity, String url, String img) {
        return openUserMessage(activity, url, img);
    }

    /**
     * True when a user is logged in; otherwise the login screen is opened.
     */
    public static boolean checkLogin(Activity activity) {
        if (SessionManager.isLoggedIn()) {
            return true;
        }
        // With no activity nothing is shown, and the answer is still false.
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserLoginActivity.class));
        }
        return false;
    }

    /** Asks the user to confirm a download, then starts it. */
    public static void startDownload(Activity activity, com.tormelin.download.DownloadData data) {
        // Unlike checkLogin there is no null check here, so activity must not be null; data
        // travels under the key code_download_data.
        Intent intent = new Intent(activity, DownloadDialogActivity.class);
        intent.putExtra("code_download_data", data);
        activity.startActivity(intent);
    }

    /**
     * Gives callback the protocol id and parsed form of a page action (readbyte, readbyte18,
     * readcomment). Returns false for any other string.
     */
    public static boolean resolve(String url, ReadBtyeNdAction.ActionCallback callback) {
        // The callback is dereferenced only for a page action, so any other string gives false
        // without touching it.
        NdActionBase.NdActionUrl actionUrl = NdActionBase.NdActionUrl.parse(url);
        if (actionUrl == null || !ReadBtyeNdAction.isPageAction(actionUrl.getAction())) {
            return false;
        }
        return callback.onAction(ReadBtyeNdAction.getRequestId(actionUrl), actionUrl);
    }

    public static boolean dispatchReadByte(String url, final ReadBtyeNdAction.Callback callback) {
        // Adapts the caller's Callback to ActionCallback, passing on the id that getRequestId
        // computed.
        return resolve(url, new ReadBtyeNdAction.ActionCallback() {
            @Override
            public boolean onAction(int action, NdActionBase.NdActionUrl actionUrl) {
                return callback.onRequest(action, actionUrl);
            }
        });
    }

    public static boolean dispatchReadComment(String url, final ReadCommentNdAction.Callback callback) {
        // Goes through the same resolve, so readbyte and readbyte18 strings reach this callback as
        // well as readcomment.
        return resolve(url, new ReadBtyeNdAction.ActionCallback() {
            @Override
            public boolean onAction(int action, NdActionBase.NdActionUrl actionUrl) {
                return callback.onRequest(action, actionUrl);
            }
        });
    }
}
