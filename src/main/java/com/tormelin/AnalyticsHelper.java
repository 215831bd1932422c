/*
 * Wraps the Umeng analytics and remote-config SDKs behind a lazily created singleton. Its
 * constructor decides from the device whether the shared static analyticsEnabled flag is on.
 * initAnalytics registers a listener that activates each fetched remote config and then calls
 * fetchRemoteConfig, which copies non-empty values into static URL and payment fields of
 * AppConstants, PayConfig, AppConfig and AppUtil. The event and page methods all return early when
 * the flag is off or the context is null, and they log SDK exceptions instead of rethrowing them.
 * preInit is the one instance method that ignores the flag.
 */
package com.tormelin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.ralmetix.protocol.base.PayConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * 数据统计助手类
 * 统一管理友盟统计及友盟远程配置的接入
 * 
 * 使用单例模式，便于统一管理和调用
 */
public class AnalyticsHelper {
    /**
     * Created on the first getInstance call, and the constructor is what sets analyticsEnabled, so
     * until then the flag keeps its default of true.
     */
    private static AnalyticsHelper instance;
    private static String umengAppKey = AppConfig.umengAppKey;
    /**
     * Read from AppConfig.umengMessageSecret and passed as the channel argument of
     * UMConfigure.init.
     */
    private static String umengChannel = AppConfig.umengMessageSecret;
    /**
     * Public and static, so any caller may change it; every method here except preInit and
     * fetchRemoteConfig checks it before calling the SDK.
     */
    public static boolean analyticsEnabled = true; // 数据统计开关

    private AnalyticsHelper() {
        initAnalyticsEnabled();
    }

    /**
     * 获取单例实例
     */
    public static synchronized AnalyticsHelper getInstance() {
        // The method is synchronized on the class, so two threads cannot each build an instance
        // and rerun the device check.
        if (instance != null)
            return instance;

        // 如果没有实例就创建一个
        instance = new AnalyticsHelper();
        return instance;
    }

    /**
     * 初始化数据统计开关
     * 根据设备型号和系统版本决定是否启用统计
     */
    private void initAnalyticsEnabled() {
        // Analytics is disabled only when all three hold: the is_stories_product resource is true,
        // the model equals "SM-N7507" ignoring case, and the API level is exactly JELLY_BEAN_MR2
        // (18). Any other combination sets the flag back to true, overwriting a false set earlier.
        if (ResourceUtil.getBoolean(R.bool.is_stories_product) && "SM-N7507".equalsIgnoreCase(Build.MODEL)
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            analyticsEnabled = false;
        } else {
            analyticsEnabled = true;
        }
    }

    /**
     * 从远程配置中获取参数
     * 包括API地址、图片地址、支付配置等
     */
    public static void fetchRemoteConfig() {
        // Each key is read on its own, and only a non-empty value replaces the current field, so a
        // missing key leaves the existing default in place. initAnalytics runs this from
        // onActiveComplete, after the fetched config has been activated.
        String s;

        // API 基础 URL
        s = UMRemoteConfig.getInstance().getConfigValue("api_req_urls_new");
        if (!TextUtils.isEmpty(s)) {
            AppConstants.defaultGamePath = s;
        }

        // 支付 API 基础 URL
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_pay_base_url));
        if (!TextUtils.isEmpty(s)) {
            PayConfig.BASE_URL = s;
            // The derived pay URLs are rebuilt from the new base so they stay in step; for
            // example, base "B" gives "B/paysdk.ashx". The template keeps seven format
            // placeholders for later filling.
            PayConfig.PAY_API_URL = PayConfig.BASE_URL + "/paysdk.ashx";
            PayConfig.PAY_API_URL_TEMPLATE = PayConfig.BASE_URL
                    + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        }

        // 升级服务器 URL
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_url_update_base));
        if (!TextUtils.isEmpty(s)) {
            AppConstants.upgradeServerUrl = s;
            // appUpdateUrl is built from upgradeServerUrl, so the base has to be assigned first.
            AppConstants.appUpdateUrl = AppConstants.upgradeServerUrl + "/UpdaterService/ResUpdater/request.ashx?domain=checkbookupdate";
        }

        // 图片基础 URL
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_img_base_url));
        if (!TextUtils.isEmpty(s)) {
            AppConstants.defaultBaseImgUrl = s;
            // Both resource URLs are rebuilt from the new image base, in the same way as the pay
            // URLs.
            AppConstants.viaFlyApkUrl = AppConstants.defaultBaseImgUrl + "/resource/ViaFly.apk";
            AppConstants.smileyImageZipUrl = AppConstants.defaultBaseImgUrl + "/resource/smiley_image.zip";
        }

        // 反馈 URL
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_feed_back_url));
        if (!TextUtils.isEmpty(s)) {
            AppConfig.feedBackUrl = s;
        }

        // 查找器相关配置
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_finder_url));
        if (!TextUtils.isEmpty(s)) {
            AppConstants.kindleModelName = s;
        }

        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_lazy_book_url));
        if (!TextUtils.isEmpty(s)) {
            AppConstants.meizuModelName = s;
        }

        // 好评显示参数
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_show_praise_dis));
        if (!TextUtils.isEmpty(s)) {
            try {
                // A non-numeric value such as "abc" makes Integer.valueOf throw
                // NumberFormatException; the stack trace is printed and PAY_MODE stays unchanged.
                AppConstants.PAY_MODE = Integer.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 支付提示
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_coin_pay_tip));
        if (!TextUtils.isEmpty(s)) {
            PayConfig.COIN_RATE_NOTE = s;
        }

        // 分享基础 URL
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_share_base_url));
        if (!TextUtils.isEmpty(s)) {
            AppConstants.defaultPayUrl = s;
        }

        // 重试域名配置
        s = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_retry_host_config));
        // This check uses StringUtil.isEmpty rather than TextUtils, and the raw value is passed
        // unchanged to AppUtil.setRetryHostConfig.
        if (!StringUtil.isEmpty(s)) {
            AppUtil.setRetryHostConfig(s);
        }
    }

    /**
     * 应用进程被杀死时的统计上报
     * 
     * @param context 应用上下文
     */
    public void killProcess(Context context) {
        if (!analyticsEnabled)
            return;

        if (context != null) {
            // Unlike the event methods, there is no try/catch here, so an exception from the SDK
            // reaches the caller.
            MobclickAgent.onKillProcess(context);
        }
    }

    /**
     * 初始化数据统计平台
     * 包括：
     * - 关闭Umeng日志
     * - 配置远程配置
     * - 初始化Umeng统计
     * 
     * @param context 应用上下文
     */
    public void initAnalytics(Context context) {
        if (!analyticsEnabled)
            return;

        // Any exception during setup is logged and swallowed, so a failure part-way through leaves
        // the later steps, such as UMConfigure.init and the 30-second session interval, unrun.
        try {
            // 禁用Umeng的调试日志
            UMConfigure.setLogEnabled(false);

            // 启用远程配置自动更新
            UMRemoteConfig.getInstance().setConfigSettings(
                    new RemoteConfigSettings.Builder()
                            .setAutoUpdateModeEnabled(true)
                            .build());

            // 设置远程配置更新监听器
            UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
                @Override
                public void onFetchComplete() {
                    // The fetched values are activated here; fetchRemoteConfig reads them only in
                    // onActiveComplete, once activation has finished.
                    UMRemoteConfig.getInstance().activeFetchConfig();
                }

                @Override
                public void onActiveComplete() {
                    // Runs inside the SDK callback and rewrites the static fields, so any code
                    // that has already copied the old URLs keeps those copies.
                    fetchRemoteConfig();
                }
            });

            // 初始化Umeng分析
            UMConfigure.init(context, umengAppKey, ApplicationInit.deviceIdentifier,
                    UMConfigure.DEVICE_TYPE_PHONE, umengChannel);

            // 设置30秒的会话间隔
            MobclickAgent.setSessionContinueMillis(30000);
            
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * 记录自定义事件
     * 
     * @param context   应用上下文
     * @param eventName 事件名称
     */
    public void trackEvent(Context context, String eventName) {
        if (!analyticsEnabled)
            return;

        // A null context drops the event silently, and eventName is passed on as given.
        if (context != null) {
            try {
                // 记录Umeng事件
                MobclickAgent.onEvent(context, eventName);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
    }

    /**
     * 记录带标签的自定义事件
     * 
     * @param context   应用上下文
     * @param eventName 事件名称
     * @param label     事件标签
     */
    public void trackEventWithLabel(Context context, String eventName, String label) {
        if (!analyticsEnabled)
            return;

        if (context != null) {
            try {
                // 记录Umeng事件
                MobclickAgent.onEvent(context, eventName, label);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
    }

    /**
     * 记录带参数的自定义事件
     * 
     * @param context    应用上下文
     * @param eventName  事件名称
     * @param parameters 事件参数
     */
    public void trackEventWithParams(Context context, String eventName, Map<String, String> parameters) {
        if (!analyticsEnabled)
            return;

        // The parameters map goes to the SDK as is, and any exception the SDK throws is logged.
        if (context != null) {
            try {
                // 记录Umeng事件
                MobclickAgent.onEvent(context, eventName, parameters);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
    }
    
    /**
     * 记录页面暂停
     * 
     * @param context 应用上下文
     */
    public void onPagePause(Context context) {
        // As with the event methods, a disabled flag or a null context makes this call do nothing.
        if (!analyticsEnabled)
            return;

        if (context != null) {
            try {
                // 记录Umeng页面暂停
                MobclickAgent.onPause(context);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
    }
    
    /**
     * 记录页面恢复
     * 
     * @param context 应用上下文
     */
    public void onPageResume(Context context) {
        if (!analyticsEnabled)
            return;

        if (context != null) {
            try {
                // 记录Umeng页面恢复
                MobclickAgent.onResume(context);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
    }
    
    /**
     * 数据统计预初始化
     * 
     * @param context 应用上下文
     */
    public void preInit(Context context) {
        // Runs whatever analyticsEnabled says, so this preliminary setup happens even on devices
        // where initAnalytics returns early. It uses the same app key and
        // ApplicationInit.deviceIdentifier as initAnalytics, so that identifier must already be
        // set.
        UMConfigure.preInit(context, umengAppKey, ApplicationInit.deviceIdentifier);
    }
}
