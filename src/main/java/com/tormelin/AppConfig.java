/*
 * Holds app-wide settings as static fields that initConfig fills from the Android resources of
 * ApplicationInit.appContext. Each lookup goes through getIntResource or getStringResource, which
 * log a failure and fall back to 0 or an empty string, so one bad resource does not stop the
 * others. initConfig must run before any field is read, and after StoragePaths.basePath is ready,
 * because rootPath is built from it. Until then every field keeps its Java default (null, 0 or
 * false). getStringArrayMap is a separate helper that pairs two string-array resources into a map.
 */
package com.tormelin;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.paths.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    /**
     * True only when the isshowchapterprise string equals "true" exactly; "True" or " true" give
     * false.
     */
    public static boolean showChapterPrice;

    /**
     * Set to false by initConfig, together with DEBUG and debug.
     */
    public static boolean defaultFlag;

    /** Debug logging switch; initConfig sets it with defaultFlag. */
    public static boolean DEBUG, debug;

    public static long configNumber;
    public static String topEditText;
    public static String CONFIG_STRING;

    public static String url;

    public static int count;

    public static String actionButton;

    public static String configFinder;

    public static String lazyer;

    /**
     * Absolute resource root: basePath, separator, the root_path string, then a trailing
     * separator. For example, basePath "/sdcard" and root_path "app" give "/sdcard/app/".
     */
    public static String rootPath;

    public static String mResourceUrl;

    public static int listenNotifyId;

    public static String weiboAppKey;

    public static String chatRequestUrl;

    public static String dingtalkAppId;

    public static String rechargeText;

    public static String trafficText;

    /**
     * The root_path name wrapped in separators, e.g. "/app/"; rootPathPrefix is the same without
     * the trailing separator, e.g. "/app".
     */
    public static String rootPathSeparated;

    public static String rootPathPrefix;

    public static String feedBackUrl;

    /**
     * Parsed from a string resource, not an integer resource; see initConfig.
     */
    public static int clientProId;

    /**
     * A long, but filled through getIntResource, so its value stays within int range.
     */
    public static long clientAppId;

    public static int clientAppLan;

    public static String apiUrlHead;

    public static String face2FaceShareUrl;

    public static String defaultIconUrl;

    public static String doToVipNdAction;

    public static String realVoiceBaseUrl;

    public static String ximalayaAppSecret;

    public static String shareBaseUrl;

    public static String payBaseUrl;
    public static String readSearchUrl;

    public static String uniCpid;

    public static String uniAppid;

    public static String personalAssetUrl;
    /**
     * Built with a literal "/" and no basePath, so it is relative to whatever directory the caller
     * joins it to.
     */
    public static String coversNoMediaPath;
    public static String shelfGameCenter;

    public static int sdkPushNotifyId;

    public static int sdkPushMessageId;
    public static String weiboAppSecret;
    public static String umengMessageSecret;
    public static String umengAppKey;

    /**
     * Returns 0 after logging when the lookup throws, for example for an unknown id or a null
     * context. A real resource value of 0 cannot be told apart from a failure.
     */
    public static int getIntResource(int id) {
        int result = 0;
        try {
            result = ApplicationInit.appContext.getResources().getInteger(id);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
        return result;
    }

    /**
     * Pairs keys[i] with values[i] up to the shorter array's length, so extra entries in the
     * longer array are dropped. A failed lookup yields an empty map without logging, and a
     * repeated key keeps the value that comes last.
     */
    public static Map<String, String> getStringArrayMap(int keysId, int valuesId) {
        Map<String, String> map = new HashMap<String, String>();
        String[] keys = null;
        String[] values = null;
        try {
            keys = ApplicationInit.appContext.getResources().getStringArray(keysId);
            values = ApplicationInit.appContext.getResources().getStringArray(valuesId);
        } catch (Throwable e) {

        }
        if (null != keys && null != values) {
            // For example, 3 keys and 2 values give a map of 2 entries.
            int length = Math.min(keys.length, values.length);
            for (int i = 0; i < length; i++) {
                map.put(keys[i], values[i]);
            }
        }
        return map;
    }

    /**
     * Returns "" after logging on failure, so the trim() and equals() calls in initConfig always
     * get a non-null string.
     */
    public static String getStringResource(int id) {
        String result = "";
        try {
            result = ApplicationInit.appContext.getString(id);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
        return result;
    }


    /**
     * Every call re-reads all resources and overwrites the fields, so calling it again resets any
     * value that was changed at runtime.
     */
    public static void initConfig() {
        listenNotifyId = getIntResource(R.integer.listen_notify_id);

        actionButton = getStringResource(R.string.action_button);

        personalAssetUrl = getStringResource(R.string.personalasseturl);

        // 资源主目录
        rootPath = StoragePaths.basePath + File.separator + getStringResource(R.string.root_path) + File.separator;

        // Trimmed so that surrounding whitespace in the resource does not reach the UI text.
        rechargeText = getStringResource(R.string.recharge).trim();

        trafficText = getStringResource(R.string.traffic).trim();

        url = getStringResource(R.string.url);

        count = getIntResource(R.integer.count);

        configFinder = getStringResource(R.string.config_finder);

        lazyer = getStringResource(R.string.lazyer);


        coversNoMediaPath = getStringResource(R.string.root_path) + "/covers/.nomedia";

        shelfGameCenter = getStringResource(R.string.shelf_game_center);

        mResourceUrl = getStringResource(R.string.mresourceurl);
        sdkPushNotifyId = getIntResource(R.integer.sdk_push_notifyication_id);
        sdkPushMessageId = getIntResource(R.integer.sdk_push_notifyication_message_id);
        weiboAppKey = getStringResource(R.string.weibo_app_key);
        weiboAppSecret = getStringResource(R.string.weibo_app_scret);
        chatRequestUrl = getStringResource(R.string.chat_request_url);
        dingtalkAppId = getStringResource(R.string.dingtalk_app_id);

        rootPathSeparated = File.separator + getStringResource(R.string.root_path) + File.separator;

        rootPathPrefix = File.separator + getStringResource(R.string.root_path);

        umengAppKey = getStringResource(R.string.umeng_app_key);

        umengMessageSecret = getStringResource(R.string.umeng_message_secret);


        feedBackUrl = getStringResource(R.string.feed_back_url);

        // Integer.parseInt is not guarded here: an empty or non-numeric client_proid throws
        // NumberFormatException out of initConfig, and the fields assigned after this line are
        // then left unset.
        clientProId = Integer.parseInt(getStringResource(R.string.client_proid));

        clientAppId = getIntResource(R.integer.client_appid);

        clientAppLan = getIntResource(R.integer.client_applan);

        apiUrlHead = getStringResource(R.string.api_url_head);

        uniCpid = getStringResource(R.string.uni_cpid);

        uniAppid = getStringResource(R.string.uni_appid);

        showChapterPrice = getStringResource(R.string.isshowchapterprise).equals("true");

        face2FaceShareUrl = getStringResource(R.string.face2face_share_url);

        defaultIconUrl = getStringResource(R.string.default_icon_url);

        realVoiceBaseUrl = getStringResource(R.string.real_voice_base_rul);

        ximalayaAppSecret = getStringResource(R.string.ximalaya_appsecret);

        // Always cleared to false here, whatever the resources contain.
        DEBUG = debug = defaultFlag = false;

        doToVipNdAction = getStringResource(R.string.do_to_vip_ndaction);

        shareBaseUrl = getStringResource(R.string.share_base_url);

        payBaseUrl = getStringResource(R.string.pay_base_url);
        readSearchUrl = getStringResource(R.string.read_search_url);
    }

}
