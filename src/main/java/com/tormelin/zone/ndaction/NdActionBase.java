/*
 * Turns "ndaction:" command strings into objects and runs them. NdActionUrl.parse splits a string
 * of the form name(args) into a lowercased action name and parameters, pulling TrackPosition and
 * sendid out on the way. createAction looks the name up in a properties table read from a raw
 * resource, builds the mapped subclass by reflection and binds it to an Activity. dispatch then
 * records analytics, sets the channel id, reports any cdsceventid click and hands off to
 * onDispatchWithView or onDispatchWithoutView, which subclasses override. The static lastCdsEvent
 * fields are shared by every action instance.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlCodec;
import com.tormelin.common.UrlUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.StyleActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * ndaction基类
 */
public abstract class NdActionBase {
    /**
     * Pattern "ndaction:name(args)". formatAction and formatActionWithParams fill it, and
     * parseWithPrefix reads it back by splitting at the first '(' and the last ')'.
     */
    public static final String NDACTION_FORMAT = "ndaction:%s(%s)";
    public static final String NDACTION_PREFIX = "ndaction:";
    public static final String GUID_PREFIX = "guid:";

    /**
     * Result codes handed back by dispatch. The base onDispatch hooks return RESULT_ERROR, and
     * dispatch returns RESULT_ERROR_5 for a null url without calling either hook.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_ERROR_2 = -2;
    public static final int RESULT_ERROR_3 = -3;
    public static final int RESULT_ERROR_4 = -4;
    public static final int RESULT_ERROR_5 = -5;
    public static final int RESULT_ERROR_6 = -6;
    /**
     * Action names are compared with the parsed action. parseWithPrefix lowercases that name
     * whenever an argument list is present, so these constants are all lowercase to match.
     */
    public static final String ACTION_FEEDBACK = "feedback";
    public static final String ACTION_READ_FEEDBACK = "readfeedback";
    public static final String ACTION_TO_UMENG_FEEDBACK = "toumengfeedback";
    public static final String ACTION_DIAL = "dial";
    public static final String ACTION_SMS = "sms";
    public static final String ACTION_TALK = "talk";
    public static final String ACTION_WEB_SHARE = "webshare";
    public static final String ACTION_GAME_SHARE = "gameshare";
    public static final String ACTION_ADD = "add";

    public static final String ACTION_GET_HISTORY = "gethistory";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_GET_CONTACT = "getcontact";
    public static final String ACTION_SHOW_VIP_PAY_VIEW = "showvippayview";

    public static final String ACTION_BACK = "back";
    public static final String ACTION_GO = "go";

    public static final String ACTION_READ_AJAX = "readajax";
    public static final String ACTION_PAY_PANDA_COIN = "paypandacoin";
    public static final String ACTION_RELOAD = "reload";
    public static final String ACTION_REQUEST_ADVERTISE = "requestadvertise";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_JUMP_WEB_GAME = "jumpwebgame";
    public static final String ACTION_HISTORY = "history";
    public static final String ACTION_ABOUT = "about";
    public static final String ACTION_SETTING = "setting";
    public static final String ACTION_BIND_THIRD_ACCOUNT = "bindthirdaccount";
    public static final String ACTION_READ = "read";
    public static final String ACTION_LISTEN_ONLINE = "listenonline";
    public static final String ACTION_READ_ONLINE = "readonline";
    public static final String ACTION_BOOKMARK = "bookmark";
    public static final String ACTION_LAST_READ = "lastread";
    public static final String ACTION_PUSH_TO_SHELF = "pushtoshelf";
    public static final String ACTION_READ_BOOK = "readbook";
    public static final String ACTION_LISTEN_BOOK = "listenbook";
    public static final String ACTION_VISIT = "visit";
    public static final String ACTION_READ_COMIC = "readcomic";
    public static final String ACTION_READ_BYTE = "readbyte";
    public static final String ACTION_READ_BYTE_18 = "readbyte18";
    public static final String ACTION_READ_COMMENT = "readcomment";
    public static final String ACTION_READ_USER_MESSAGE = "readusermessage";
    public static final String ACTION_READ_USER_DO = "readuserdo";
    public static final String ACTION_SHARE_TO = "shareto";
    public static final String ACTION_SEARCH_BOOK = "searchbook";
    public static final String ACTION_LOCAL_LIB = "locallib";
    public static final String ACTION_FAVORITE = "favorite";
    public final static String ACTION_COPY_WX = "copywx";
    public static final String ACTION_VIEW_BOOK_INFO = "viewbookinfoaction";
    public static final String ACTION_RECHARGE_COIN = "rechargecoin";
    public static final String ACTION_LOCAL_RECHARGE = "localrecharge";

    public static final String ACTION_GO_TO_WX = "gotowx";
    public static final String ACTION_GO_SNS = "gosns";
    public static final String ACTION_TO_VIP_CENTER = "tovipcenter";
    public static final String ACTION_GO_MY_CENTER = "gomycenter";
    public static final String ACTION_TO_VIP = "tovip";
    public static final String ACTION_GO_TO_BIND_PHONE = "gotobindphone";
    public static final String ACTION_TO_COMMENT = "tocomment";
    public static final String ACTION_TO_NEW_COMMENT = "tonewcomment";
    public static final String ACTION_TO_SELECT_PROBLEM = "toselectproblem";
    public static final String ACTION_TO_SELECT_LANGUAGE = "toselectlanguage";
    public static final String ACTION_TO_MY_DEVICES = "tomydevices";
    public static final String ACTION_BOOK_ADD_UPDATE = "bookaddupdate";
    public static final String ACTION_FACEBOOK = "facebook";
    public static final String ACTION_GO_COMIC_SNS = "gocomicsns";
    public static final String ACTION_GO_BOOK_SNS = "gobooksns";
    public static final String ACTION_GO_MAG_SNS = "gomagsns";
    public static final String ACTION_TO_IN_WEB = "toinweb";
    public static final String ACTION_TO_IN_XB_WEB = "toinxbweb";
    public static final String ACTION_TO_IN_PAY_WEB = "toinpayweb";

    public static final String ACTION_TO_MALL_CENTER = "tomallcenter";
    public static final String ACTION_TO_VIP_TASK = "toviptask";
    public static final String ACTION_TO_MONTH_TICKET_RECORD = "tomonthticketrecord";
    public static final String ACTION_TO_MY_EXCHANGE = "tomyexchange";
    public static final String ACTION_TO_GIFT_MONEY = "togiftmoney";
    public static final String ACTION_TO_ACCOUNT_INFO = "toaccountinfo";
    public static final String ACTION_REFRESH_USER_INFO = "refreshuserinfo";
    public static final String ACTION_TO_GIFT_ACCOUNT = "togiftaccount";
    public static final String ACTION_TO_JIFEN_DETAIL = "tojifendetail";
    public static final String ACTION_TO_PAYMENT_DETAIL = "topaymentdetail";
    public static final String ACTION_TO_MALL_DETAIL = "tomalldetail";
    public static final String ACTION_TO_MALL_TOPIC = "tomalltopic";
    public static final String ACTION_TO_JIFEN_CENTER = "tojifencenter";
    public static final String ACTION_TO_COIN_SHOP = "tocoinshop";
    public static final String ACTION_TO_PERSON_INFO = "topersoninfo";
    public static final String ACTION_TO_COIN_PACK_DETAIL = "tocoinpackdetail";
    public static final String ACTION_TO_GIFT_DETAIL = "togiftdetail";
    public static final String ACTION_TO_BOOK_LIST = "tobooklist";
    public static final String ACTION_TO_BOOKSHELF = "tobookshelf";
    public static final String ACTION_TO_BOOKSTORE = "tobookstore";
    public static final String ACTION_TO_DISCOVER = "todiscover";
    public static final String ACTION_TO_VOICE_CARTOON = "tovoicecartoon";
    public static final String ACTION_TO_VOICE_PLAYER = "tovoiceplayer";
    public static final String ACTION_TO_CODE_CHECK = "tocodecheck";
    public static final String ACTION_TO_XIMALAYA_CATEGORY = "toximalayacategory";
    public static final String ACTION_TO_SIGN_IN = "tosignin";
    public static final String ACTION_TO_CHECK_IN_CARD = "tocheckincard";
    public static final String ACTION_TO_FAQ = "tofaq";
    public static final String ACTION_TO_COUPON_DETAIL = "tocoupondetail";
    public static final String ACTION_TO_BROWSER = "tobrowser";
    public static final String ACTION_TO_BROWSER_WITH_PARAMS = "tobrowserwithparams";
    public static final String ACTION_TO_NEWER_WELFARE = "tonewerwelfare";
    public static final String ACTION_TO_BIND_EMAIL = "tobindemail";

    public static final String ACTION_LOAD_REWARD_AD = "loadrewardad";

    /**
     * 网络地址对应的动态action
     */
    public static final String ACTION_DYNAMIC = "__dynamic";

    /**
     * Id of the last cdsceventid that reportCdsEvent saw. It is shared by all instances and is
     * read and written with no synchronization.
     */
    public static String lastCdsEventId = null;
    /**
     * Time in milliseconds of the last report attempt. It is updated even when a report is
     * suppressed. Example with the same id: a report at 0 goes out, one at 800 is skipped and
     * moves this to 800, and one at 1500 is only 700 later, so it is skipped again.
     */
    public static long lastCdsEventTime = 0;

    /**
     * NdAction参数构建辅助类
     */
    public static class NdActionBuilder {
        /**
         * Action name placed before the parentheses by toUrl.
         */
        private String action;

        /**
         * HashMap, so the order of parameters in toUrl is not the order of the putParam calls.
         */
        private Map<String, Object> params;

        public NdActionBuilder(String action) {
            this.action = action;
            params = new HashMap<String, Object>();
        }

        /**
         * Inserts params verbatim, with no encoding; callers must pass text that is already
         * encoded.
         */
        public static String formatAction(String action, String params) {
            return String.format(NDACTION_FORMAT, action, params);
        }

        /**
         * Builds key=value pairs joined by '&'. Empty keys and null values are skipped. String
         * values go through UrlCodec in UTF-8, and other values go through String.valueOf with no
         * encoding. Example: action "read" with {id=5} gives "ndaction:read(id=5)". A null or
         * empty map gives "ndaction:read()".
         */
        public static String formatActionWithParams(String action,
                                                    Map<String, ?> params) {
            String temp = "";
            if (params != null) {
                StringBuffer sb = new StringBuffer();
                for (String key : params.keySet()) {
                    if (StringUtil.isEmpty(key)) {
                        continue;
                    }
                    Object valObj = params.get(key);
                    if (valObj == null) {
                        continue;
                    }
                    if (valObj instanceof String) {
                        String encodedValue = (String) valObj;
                        // If encoding throws, the stack trace is printed and the raw string is
                        // appended unchanged.
                        try {
                            encodedValue = UrlCodec.encode(
                                    encodedValue, "utf-8");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        sb.append(String.format("%s=%s&", key, encodedValue));
                        continue;
                    }
                    sb.append(String.format("%s=%s&", key, String.valueOf(valObj)));
                }
                // Drops the trailing '&' left by the last pair. It only runs when at least one
                // pair was written.
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }
                temp = sb.toString();
            }
            return String.format(NDACTION_FORMAT, action, temp);
        }

        /**
         * Null values are never stored. A repeated key replaces the earlier value.
         */
        public void putParam(String key, Object val) {
            if (val == null) {
                return;
            }
            params.put(key, val);
        }

        /**
         * Delegates to formatActionWithParams, so String values are encoded here.
         */
        public String toUrl() {
            return formatActionWithParams(action, params);
        }
    }

    /**
     * Holder class: the properties are read on first access to getActionClassName. If loading
     * fails, the error is logged and the table stays empty, so every lookup returns null and
     * createAction returns null.
     */
    private static class ActionPropertiesLoader {
        public static Properties properties = new Properties();

        static {
            InputStream inputStream = null;
            try {
                // Needs ApplicationInit.appContext to be set before the first lookup. The stream
                // is closed in finally whether or not load succeeds.
                inputStream = ApplicationInit.appContext.getResources().openRawResource(R.raw.nd_action);
                properties.load(inputStream);
            } catch (Exception e) {
                LogUtil.printException(e);
            } finally {
                IoUtil.close(inputStream);
            }
        }
    }

    /**
     * Set by createAction through setActivity. newIntent, getRootActivity and dispatchFromHost use
     * it.
     */
    private Activity activity;

    /**
     * Makes an Intent for cls and copies tracking and flags from the url. A track_position extra
     * is added only when the value is positive. A url with no parameters yields a plain Intent.
     */
    public static Intent buildIntent(Activity activity, NdActionUrl ndActionUrl, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        if (ndActionUrl != null) {
            // Gives priority to the parsed TrackPosition parameter. The literal track_position
            // parameter is used only when that yields 0 or less.
            long position = getTrackPosition(ndActionUrl);
            if (position > 0) {
                intent.putExtra("track_position", position);
            } else {
                String track_position = ndActionUrl.getParam("track_position");
                if (!StringUtil.isEmpty(track_position)) {
                    try {
                        // Text that is not a number, such as "abc", is caught and becomes 0, so no
                        // extra is added.
                        position = Long.valueOf(track_position);
                    } catch (Throwable e) {
                        position = 0L;
                        e.printStackTrace();
                    }
                    if (position > 0) {
                        intent.putExtra("track_position", position);
                    }
                }
            }

            // intent_flag is parsed as an int. An unparsable or non-positive value leaves the
            // Intent's flags untouched.
            String intentFlag = ndActionUrl.getParam("intent_flag");
            if (!StringUtil.isEmpty(intentFlag)) {
                int flag = 0;
                try {
                    flag = Integer.valueOf(intentFlag);
                } catch (Throwable e) {
                    flag = 0;
                    e.printStackTrace();
                }
                if (flag > 0) {
                    // setFlags replaces every existing flag on the Intent rather than adding to
                    // them.
                    intent.setFlags(flag);
                }
            }
        }
        return intent;
    }

    /**
     * Returns null when the name is empty or has no mapping. Class loading and instantiation
     * failures are thrown to the caller. The mapped class must extend NdActionBase, or the cast
     * throws ClassCastException.
     */
    public static NdActionBase createAction(Activity act, String ndActionName) throws Throwable {
        NdActionBase ndAction = null;
        if (!TextUtils.isEmpty(ndActionName)) {
            String actionClassName = getActionClassName(ndActionName);
            if (!TextUtils.isEmpty(actionClassName)) {
                // 使用ClassLoader创建ndAction对象
                ClassLoader classLoader = NdActionBase.class.getClassLoader();
                Class<?> clazz = null;
                if (classLoader != null) {
                    clazz = classLoader.loadClass(actionClassName);
                } else {
                    // 如果ClassLoader为null则默认使用反射机制
                    clazz = Class.forName(actionClassName);
                }
                // newInstance needs an accessible no-argument constructor. The Activity is
                // attached right after, before any dispatch.
                ndAction = (NdActionBase) (clazz.newInstance());
                ndAction.setActivity(act);
            }
        }
        return ndAction;
    }

    /**
     * Looks up the raw action name with no case change. Returns null when the name is absent from
     * the nd_action resource.
     */
    public static String getActionClassName(String ndActionName) {
        return ActionPropertiesLoader.properties.getProperty(ndActionName);
    }

    /**
     * Returns the text between the first '(' and the last ')', trimmed and lowercased, so argument
     * values come back lowercased too. Example: "ndaction:read(ID=5)" gives "id=5". Text with no
     * parentheses is returned as it was given, untrimmed. A null url throws NullPointerException.
     */
    public static String extractArgument(String url) {
        String res = url;
        String temp = url.trim();
        int start = temp.indexOf('(');
        int end = temp.lastIndexOf(')');
        // Only one parenthesis is needed to extract. With '(' alone, the text runs to the end.
        // With ')' alone, start is -1, so extraction begins at index 0. If the last ')' comes
        // before the first '(', substring throws StringIndexOutOfBoundsException.
        if (start > -1 || end > -1) {
            if (end == -1) {
                end = temp.length();
            }
            res = temp.substring(start + 1, end).toLowerCase().trim();
        }

        return res;
    }

    /**
     * Returns 0 for a null url or a missing TrackPosition. Otherwise the value comes from
     * AnalyticsEvent.parseTrackPosition.
     */
    public static long getTrackPosition(NdActionUrl ndActionUrl) {
        long result = 0;
        if (ndActionUrl != null) {
            String trackPosString = ndActionUrl.getParam("TrackPosition");

            if (!StringUtil.isEmpty(trackPosString)) {
                result = AnalyticsEvent.parseTrackPosition(trackPosString);
            }
        }
        return result;
    }

    /**
     * Returns the TrackPosition parameter of the parsed url. A string without the prefix parses to
     * null, and the resulting exception is caught, so the method returns "".
     */
    public static String getActionName(String ndActionUrl) {
        String result = "";
        try {
            NdActionUrl u = NdActionUrl.parse(ndActionUrl);
            result = u.getTrackPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns NONE unless the action is readuserdo and its type parameter is present and all
     * digits.
     */
    public static NdDataConst.FrameUserDoType getUserDoType(String ndActionUrl) {
        NdDataConst.FrameUserDoType result = NdDataConst.FrameUserDoType.NONE;

        NdActionUrl url = NdActionUrl.parse(ndActionUrl);
        if (url != null && url.getAction().equals(ACTION_READ_USER_DO)) {
            String type = url.getParam(NdActionUrl.KEY_READ_USER_DO_TYPE);
            // isDigitsOnly rejects signs and decimal points, so "-1" keeps the result at NONE.
            if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
                result = NdDataConst.FrameUserDoType.toFrameUserDoType(type);
            }
        }

        return result;
    }

    /**
     * 是否为阅读类action
     */
    public static boolean isReadAction(String ndActionUrl) {
        // true only for readonline, readbook and readcomic. false for text that does not parse or
        // has an empty action.
        NdActionUrl url = NdActionUrl.parse(ndActionUrl);

        if (url != null) {
            String action = url.getAction();

            if (!TextUtils.isEmpty(action)) {
                return NdActionBase.ACTION_READ_ONLINE.equals(action) || NdActionBase.ACTION_READ_BOOK.equals(action) || NdActionBase.ACTION_READ_COMIC.equals(action);
            }
        }
        return false;
    }

    /**
     * Case-sensitive, so "NDACTION:x" does not match the default prefix.
     */
    public static boolean hasPrefix(String url, String prefix) {
        return !TextUtils.isEmpty(url) && url.startsWith(prefix);
    }

    /**
     * Finds the cdsceventid and reports it at most once per second per id. The parsed parameter is
     * tried first. If it is missing, the argument is split on ',' and each piece that contains
     * "cdsceventid=" is searched. Example: the piece "a=1&cdsceventid=e7&b=2" yields "e7". These
     * pieces come from extractArgument, so they are lowercase.
     */
    private static void reportCdsEvent(NdActionUrl url) {
        // A url built with the three-argument constructor has no rawUrl, so extractArgument throws
        // here. dispatch catches that.
        String argument = NdActionBase.extractArgument(url.getRawUrl());

        String eventId = url.getParam("cdsceventid");

        if (TextUtils.isEmpty(eventId)) {
            String[] kvs = argument.split(",");

            int end = 0;
            int start = 0;
            if (kvs != null && kvs.length > 0) {
                for (String kv : kvs) {
                    if (TextUtils.isEmpty(kv)) {
                        continue;
                    }

                    if (kv.contains("cdsceventid=")) {
                        // A piece that starts with "http" is parsed as a URI and its query
                        // parameter is read. If that yields nothing, the plain text search below
                        // runs on the same piece.
                        if (kv.startsWith("http")) {
                            Uri u = Uri.parse(kv);
                            eventId = Uri.decode(u.getQueryParameter("cdsceventid"));
                        }

                        if (!TextUtils.isEmpty(eventId)) {
                            break;
                        }

                        start = kv.indexOf("cdsceventid=");

                        if (start >= 0 && start < kv.length()) {
                            // The id runs to the next '&', or to the end of the piece when no '&'
                            // follows.
                            end = kv.indexOf("&", start);
                            // end为-1代表已经查找到字符串结尾
                            if (end == -1) {
                                end = kv.length();
                            }
                            eventId = kv.substring(start + "cdsceventid=".length(), end);
                            if (!TextUtils.isEmpty(eventId)) {
                                break;
                            }
                        }

                    }
                }
            }
        }

        if (!TextUtils.isEmpty(eventId)) {
            // 同一事件1秒内不重复上报
            if (!eventId.equals(lastCdsEventId) || System.currentTimeMillis() - lastCdsEventTime >= 1000L) {
                ClickStatistics.reportEvent(ApplicationInit.appContext, eventId, "auto");
            }
            lastCdsEventTime = System.currentTimeMillis();
            lastCdsEventId = eventId;
        }
    }

    /**
     * Uses the Activity bound to this action as the Intent's context.
     */
    protected Intent newIntent(NdActionUrl ndActionUrl, Class<?> cls) {
        return buildIntent(activity, ndActionUrl, cls);
    }

    /**
     * Order matters here. Analytics, the channel id and cdsceventid reporting all happen before
     * the subclass hook. The target url is resolved only when there is a WebView, and
     * needHandleNow is passed only on the path without a view.
     */
    public final int dispatch(WebView webView, NdActionUrl ndActionUrl,
                              NdActionHandler ndActionHandler, boolean needHandleNow) {
        int code;
        if (ndActionUrl != null) {
            // 记录点击埋点
            String trackPosition = ndActionUrl.getParam("TrackPosition");
            if (!StringUtil.isEmpty(trackPosition)) {
                Analytics.recordTrackPosition(trackPosition);
            }

            String sendId = ndActionUrl.getParam("sendid");
            if (!StringUtil.isEmpty(sendId)) {
                // Changes the channel id for the whole app, not just this action.
                ApplicationInit.setChannelId(sendId);
            }
            // 如果存在cdsceventid，就上报该点击事件
            try {
                // Runs inside a catch-all, so a reporting failure, such as a url with no rawUrl,
                // never stops the dispatch.
                reportCdsEvent(ndActionUrl);
            } catch (Throwable e) {
                LogUtil.printException(e);
            }

            if (webView != null) {
                // Decodes the url and resolves it against the WebView's current page. This turns
                // relative targets into absolute ones before the subclass sees them. The resolved
                // value overwrites the url on the shared NdActionUrl object.
                String targetUrl = ndActionUrl.getUrl();
                if (!TextUtils.isEmpty(targetUrl)) {
                    targetUrl = UrlUtil.decode(targetUrl.trim());
                    String refererUrl = webView.getUrl();
                    ndActionUrl.setUrl(UrlUtil.resolve(refererUrl, targetUrl));
                }
                code = onDispatchWithView(webView, ndActionUrl, ndActionHandler);
            } else {
                code = onDispatchWithoutView(ndActionUrl, ndActionHandler, needHandleNow);
            }

        } else {
            code = RESULT_ERROR_5;
        }

        return code;
    }

    /**
     * Dispatches with no WebView and needHandleNow false. The handler is taken from the hosting
     * Activity when it is a BaseBrowserActivity or a StyleActivity. Otherwise it is null, and
     * subclasses must accept that.
     */
    public final int dispatchFromHost(NdActionUrl ndActionUrl) {
        NdActionHandler ndActionHandler = null;

        if (getActivity() != null) {
            if (getActivity() instanceof BaseBrowserActivity) {
                ndActionHandler = ((BaseBrowserActivity) getActivity()).getNdActionHandler();
            } else if (getActivity() instanceof StyleActivity) {
                ndActionHandler = ((StyleActivity) getActivity()).getNdActionHandler();
            }
        }

        return dispatch(null, ndActionUrl, ndActionHandler, false);
    }

    public abstract String getHandlerName();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Follows getParent up to the topmost Activity. An Activity must have been set, because a null
     * one throws on the first getParent call.
     */
    public Activity getRootActivity() {
        Activity parent = null;

        parent = activity;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }

        return parent;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Default used when a subclass does not handle the WebView path; dispatch then returns
     * RESULT_ERROR.
     */
    protected int onDispatchWithView(WebView webView, NdActionUrl ndActionUrl,
                                     NdActionHandler ndActionHandler) {
        return RESULT_ERROR;
    }

    /**
     * Default for dispatchFromHost and for calls with a null WebView; subclasses override it to
     * act without a page.
     */
    protected int onDispatchWithoutView(NdActionUrl ndActionUrl,
                                        NdActionHandler ndActionHandler, boolean needHandleNow) {
        return RESULT_ERROR;
    }

    /**
     * 用于协助解析nd协议
     */
    public static class NdActionUrl {
        /**
         * Flag values are carried as the strings "0" and "1" in params, not as booleans.
         */
        public static final String VALUE_FALSE = "0";
        public static final String VALUE_TRUE = "1";

        public static final String KEY_URL = "url";
        public static final String KEY_ACTION = "action";
        public static final String KEY_INDEX = "index";
        public static final String KEY_SHARE_TYPE = "share_type";

        public static final String KEY_ID = "id";
        public static final String KEY_NICK_NAME = "nick_name";
        public static final String KEY_PHONE = "phone";

        public static final String KEY_CONTENT = "conent";
        public static final String KEY_LIST = "list";

        public static final String KEY_HISTORY_AMOUNT = "history_amount";

        /**
         * 购买小说时传递的参数 KEY_BOOK_ITEM_ID 礼物/小说productID KEY_BOOK_NAME 小说名字
         * KEY_BOOK_PRICE
         * 小说单价
         */
        public static final String KEY_BOOK_ITEM_ID = "book_itemid";
        public static final String KEY_BOOK_NAME = "book_name";
        public static final String KEY_BOOK_PRICE = "book_price";
        public static final String KEY_BOOK_PAY_URL = "book_pay_url";
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 0;
        public static final int MODE_0 = 0;
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final String KEY_RES_TYPE = "res_type";
        public static final String KEY_BOOK_ID = "book_id";
        public static final String KEY_GUID_BYTES = "guid_bytes";

        public static final String KEY_RECHARGE_PANDA_COIN_PARAMS = "rechargepandacoin_params";
        public static final String KEY_RECHARGE_PANDA_COIN_PID = "rechargepandacoin_pid";

        public static final String KEY_READ_USER_DO_URL = "readuserdo_url";
        // 处理方式 见 NdDataConst.FrameUserDoType
        public static final String KEY_READ_USER_DO_TYPE = "readuserdo_type";
        public static final String KEY_PULL_TAG = "pull_tag";

        public static final String KEY_FORM_TYPE = "formtype";
        public static final String KEY_COMMENT_TYPE = "comment_type";
        public static final String KEY_STATE_TYPE = "state_type";
        // 已有头像的URL
        public static final String KEY_AVATAR_URL = "avatar_url";
        public static final String KEY_KEYWORD = "keyword";
        public static final String KEY_AUTO_ACTION_URL = "auto_action_url";
        public static final String KEY_UNICOM_PAY_CODE = "unicom_pay_code";
        public static final String KEY_UNICOM_USER_CODE = "unicom_user_code";
        public static final String KEY_UNICOM_ORDER_ID = "unicom_order_id";
        public static final String KEY_UNICOM_SMS_CODE = "unicom_sms_code";
        public static final String KEY_UNICOM_PRODUCT_DESC = "unicom_product_desc";
        public static final String KEY_UNICOM_PRODUCT_ID = "unicom_product_id";
        public static final String KEY_NEED_TO_JUMP_NEXT = "need_to_jump_next";
        public static final String KEY_SOURCE = "source";
        public static final String KEY_FROM_HISTORY = "from_history";
        public static final String KEY_MESSAGE_RECHARGE_PANDA_COIN = "message_recharge_panda_coin";
        /**
         * 软件下载相关数据
         */
        public static final String KEY_FILE_EXTENSION = "file_extension";
        public static final String KEY_SAVE_AS_FILE_NAME = "save_as_file_name";
        public static final String KEY_SOFTWARE_NAME = "software_name";
        public static final String KEY_SOFTWARE_URL = "software_url";
        public static final String KEY_CHAPTER_INDEX = "ndaction_chapter_index";
        public static final String KEY_SHOW_DIR = "ndaction_showdir";
        public static final String KEY_CARTOON_CHAPTER_URL = "ndaction_cartoon_chapter_url";
        public static final String KEY_CARTOON_CHAPTER_ID = "ndaction_cartoon_chapter_id";
        public static final String KEY_DSTAT = "dstat";

        public static final String KEY_SHOW_DIALOG = "show_dialog";
        private NdActionData.ItemData itemData;
        private NdActionData.DownloadTaskInfo downloadTaskInfo;
        /**
         * Inner url. It is the network address for dynamic actions, the remaining argument text
         * once a tracking or sendid parameter is stripped, and the resolved absolute url after
         * dispatch with a WebView.
         */
        private String url;
        private int flags;

        public void setAction(String action) {
            this.action = action;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public void setItemData(NdActionData.ItemData itemData) {
            this.itemData = itemData;
        }

        public void setDownloadTaskInfo(NdActionData.DownloadTaskInfo downloadTaskInfo) {
            this.downloadTaskInfo = downloadTaskInfo;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setChapterType(int chapterType) {
            this.chapterType = chapterType;
        }

        /**
         * Lowercased when parsed with an argument list, but kept as written when there is none. So
         * "ndaction:Back" gives "Back", not "back".
         */
        private String action;
        private NdActionData.DownloadTaskRecord frameListener;
        private Bundle bundle;
        private String extra;
        /**
         * Full source text. parseWithPrefix rebuilds it without TrackPosition or sendid, and
         * toString, equals and reportCdsEvent all read this stripped form.
         */
        private String rawUrl;
        private int mode = MODE_0;
        private int showType = TYPE_0;
        private int chapterType = 0;
        /**
         * Holds the parameters NdActionParser applies plus the TrackPosition and sendid values
         * pulled out during parsing. Every getter returns this live map, not a copy.
         */
        private Map<String, String> params = new HashMap<>(32);
        private int userDoType = 0;
        private int styleType = 0;
        private String extraText = "";
        private String pullTag = "";

        public void setStyleType(int type) {
            this.styleType = type;
        }

        public void setExtraText(String extraText) {
            this.extraText = extraText;
        }

        public void setFrameListener(NdActionData.DownloadTaskRecord frameListener) {
            this.frameListener = frameListener;
        }

        public void setUserDoType(int userDoType) {
            this.userDoType = userDoType;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        /**
         * Unlike NdActionBuilder.putParam, this stores null values and replaces any earlier entry
         * for the key.
         */
        public void putParam(String key, String value) {
            params.put(key, value);
        }

        private String host;

        public void setHost(String host) {
            this.host = host;
        }

        public void setPullTag(String pullTag) {
            this.pullTag = pullTag;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 对ndaction消息进行解析
         */
        public static NdActionUrl parseWithPrefix(String raw, String pre) {
            NdActionUrl ndUrl = null;

            // An empty or null prefix falls back to "ndaction:".
            if (TextUtils.isEmpty(pre)) {
                pre = NDACTION_PREFIX;
            }

            // Returns null when the prefix is missing, including for null or empty input.
            if (hasPrefix(raw, pre)) {
                ndUrl = new NdActionUrl(raw);

                // 剥离前缀
                String tmpUrl = raw.substring(pre.length()).trim();

                int start = tmpUrl.indexOf('(');
                if (start <= 0) {
                    if (URLUtil.isNetworkUrl(tmpUrl)) {
                        ndUrl.setAction(NdActionBase.ACTION_DYNAMIC);
                        ndUrl.setUrl(tmpUrl);
                    } else {
                        ndUrl.setAction(tmpUrl);
                    }
                } else {
                    // When the last ')' does not come after the '(', the action stays null and no
                    // parameters are set.
                    int end = tmpUrl.lastIndexOf(')');

                    // 解析消息
                    if (end > start) {
                        String action = tmpUrl.substring(0, start).toLowerCase().trim();
                        ndUrl.setAction(action);

                        // 解析参数并解码
                        String param = UrlUtil.decode(tmpUrl.substring(start + 1, end));
                        // 查找trackPosition埋点参数
                        String[] rt = AnalyticsEvent.splitTrackPosition(param);
                        // rt[1] is the TrackPosition value and rt[0] the remaining text. Both
                        // rawUrl and url are rebuilt from the remainder, so the tracking value
                        // appears only in params.
                        if (!StringUtil.isEmpty(rt[1])) {
                            ndUrl.putParam("TrackPosition", rt[1]);
                            param = rt[0];
                            ndUrl.rawUrl = NdActionBuilder.formatAction(action, rt[0]);
                            ndUrl.url = rt[0];
                        }

                        // 同时兼容sendId参数
                        String[] tr = AnalyticsEvent.splitSendId(param);
                        // Runs on the text already stripped of TrackPosition. When both parameters
                        // are present, the final rawUrl and url lack both.
                        if (!StringUtil.isEmpty(tr[1])) {
                            ndUrl.putParam("sendid", tr[1]);
                            param = tr[0];
                            ndUrl.rawUrl = NdActionBuilder.formatAction(action, tr[0]);
                            ndUrl.url = tr[0];
                        }

                        // Only the cleaned argument text is given to NdActionParser, so it never
                        // sees TrackPosition or sendid.
                        NdActionParser.applyParam(ndUrl, action, param);
                    }
                }
            }

            return ndUrl;
        }

        public static NdActionUrl parse(String raw) {
            return parseWithPrefix(raw, null);
        }

        /**
         * Copies action, url and extra into params under "action", "url" and "index". rawUrl stays
         * null, so toString returns null and equals falls back to identity.
         */
        public NdActionUrl(String action, String url, String extra) {
            this.action = action;
            this.url = url;
            this.extra = extra;

            this.params.put(NdActionUrl.KEY_ACTION, action);
            this.params.put(NdActionUrl.KEY_URL, url);
            this.params.put(NdActionUrl.KEY_INDEX, extra);
        }

        /**
         * Keeps the raw string only. parseWithPrefix fills in the action, url and params
         * afterwards.
         */
        public NdActionUrl(String raw) {
            this.rawUrl = raw;
        }

        public String getTrackPosition() {
            return getParam("TrackPosition");
        }

        /**
         * Compares action names only, ignoring params. It is false when the other url is null or
         * has an empty action.
         */
        public boolean isSameAction(NdActionUrl ndActionUrl) {
            return ndActionUrl != null && !TextUtils.isEmpty(ndActionUrl.getAction()) && ndActionUrl.getAction().equals(getAction());
        }

        /**
         * false for an empty argument, even when this url's own action is also empty.
         */
        public boolean isAction(String ndAction) {
            return !TextUtils.isEmpty(ndAction) && ndAction.equals(getAction());
        }

        /**
         * 获取nd协议中的参数
         */
        public String getParam(String key) {
            return params.get(key);
        }

        public void removeParam(String key) {
            params.remove(key);
        }

        /**
         * 获取nd协议中的所有参数
         */
        public Map<String, String> getParams() {
            return params;
        }

        /**
         * Rebuilds command text from the current params in HashMap order. Keys are written as they
         * are, and values go through UrlCodec.encodeValue. For a url made with the three-argument
         * constructor, the output includes the action, url and index entries.
         */
        public String toParamString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ndaction:");
            sb.append(getAction());
            sb.append("(");
            int index = 1;
            Set<Entry<String, String>> set = params.entrySet();
            for (Entry<String, String> entry : set) {
                if (index != 1) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(UrlCodec.encodeValue(entry.getValue()));
                index++;
            }
            sb.append(")");
            return sb.toString();
        }

        /**
         * 隐藏哈希方法
         */
        @Override
        public int hashCode() {
            // Identity hash, even though equals compares rawUrl text.
            return super.hashCode();
        }

        /**
         * 隐藏对比方法，单纯对rawUrl进行对比
         */
        @Override
        public boolean equals(Object o) {
            // Equality is by raw text only: this rawUrl against the other's toString, which is its
            // rawUrl. Without a rawUrl only the same instance is equal.
            if (o != null && o instanceof NdActionUrl) {
                NdActionUrl ndUrl = (NdActionUrl) o;
                return rawUrl == null ? this == o : rawUrl.equals(ndUrl.toString());
            }
            return super.equals(o);
        }

        /**
         * Copies every parameter as a string column. An empty map gives an empty ContentValues.
         */
        public ContentValues toContentValues() {
            ContentValues result = new ContentValues();
            if (params == null || params.isEmpty()) {
                return result;
            }

            for (Entry<String, String> entry : params.entrySet()) {
                if (entry != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }

            return result;
        }

        @Override
        public String toString() {
            // The rawUrl, which is null for urls built with the three-argument constructor.
            return rawUrl;
        }

        // getter
        public int getChapterType() {
            return chapterType;
        }

        public String getAction() {
            return action;
        }

        /**
         * Same field as getAction; it does not return the TrackPosition the way the static
         * getActionName does.
         */
        public String getActionName() {
            return action;
        }

        /**
         * Same field as getUrl.
         */
        public String getInnerUrl() {
            return url;
        }

        /**
         * Same lookup as getParam.
         */
        public String getParameter(String key) {
            return params.get(key);
        }

        /**
         * Same live map as getParams and getParamMap.
         */
        public Map<String, String> getParameters() {
            return params;
        }

        public Map<String, String> getParamMap() {
            return params;
        }

        public NdActionData.ItemData getItemData() {
            return itemData;
        }

        public NdActionData.DownloadTaskInfo getDownloadTaskInfo() {
            return downloadTaskInfo;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public String getExtra() {
            return extra;
        }

        public String getRawUrl() {
            return rawUrl;
        }

        public String getHost() {
            return host;
        }

        public int getMode() {
            return mode;
        }

        public int getShowType() {
            return showType;
        }

        /**
         * Reflects any change dispatch made through setUrl, such as the resolved absolute address.
         */
        public String getUrl() {
            return url;
        }

        public String getPullTag() {
            return pullTag;
        }

        public int getUserDoType() {
            return userDoType;
        }

        public int getStyleType() {
            return styleType;
        }

        public String getExtraText() {
            return extraText;
        }

        public NdActionData.DownloadTaskRecord getFrameListener() {
            return frameListener;
        }

        public int getFlags() {
            return flags;
        }
    }// end NdActionUrl class

    public interface OnActionDispatchedListener {
        boolean onDispatched(WebView webView, String url);
    }
}
