/*
 * Holds the server zone configuration for the whole app in a static field and maps server style
 * codes to the form view classes that render them. The configuration is read from a local file
 * that is seeded from a bundled asset and refreshed over the network; every successful load
 * replaces the field and updates the shelf counter. requestZoneConfig() also updates stored
 * sign-in text and game key settings from the response. The getters return null, or a default,
 * until a configuration has been loaded. The static helpers build ndaction strings, and several
 * URL getters pass their value through NetWriter.urlSign.
 */
package com.tormelin.zone.style;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.AppMetaDataUtil;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.FrameConstants;
import com.tormelin.home.HomeHelper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageManager2;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.form.*;

import android.content.Context;

import app.storage.StorageUtils;

import java.io.File;
import java.util.HashMap;

/**
 * zone相关的控制主要在这个类中
 *
 */
public class ZoneConfigManager {

    /**
     * 风格默认配置文件
     */
    public static final String ZONE_CFG_NAME = "zone.cfg";

    /**
     * Zone配置文件路径
     */
    public static final String ZONE_CFG_PATH = "download/__zone7.cfg";

    public static final String ZONE_API_PATH = "/Service/Api.ashx?act=1001";

    /**
     * Shared by every caller and replaced by each load callback; null until a configuration has
     * been loaded or after a load that returned null.
     */
    private static ProtocolData.Response_10011 zoneConfig;

    /**
     * Keys come from three different enum types, form style, hero area type and mock type, all in
     * one map.
     */
    private static HashMap<Enum<?>, Class<? extends FormView>> viewClassMap;

    static {
        // The form view of each server style code (form style, hero area type, mock type).
        viewClassMap = new HashMap<>();
        viewClassMap.put(NdDataConst.FormStyle.WIN_AD, StyleWinAdFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.TOP_IMG, StyleTopImgFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.TOP_TXT, StyleTopTxtFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.WIN_MIX, StyleWinMixFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.WIN_MESSAGE, StyleWinMessageFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.WIDGET_PAGE, StyleWidgetPageFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, StyleWidgetMockFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.DETAIL_WEB, StyleDetailWebFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.COMMENT, StyleCommentFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.DETAIL_HERO, StyleDetailHeroFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.DETAIL_HASTEN, StyleDetailHastenFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.SIGN_IN, StyleSignInView.class);
        viewClassMap.put(NdDataConst.FormStyle.LINEAR_SCROLLING, StyleLinearScrollingFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.WIN_EDIT, WinEditFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.COMMENT_APPROVE, StyleCommentApproveFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.PYH_CONTENT, StylePyhFormView.class);
        viewClassMap.put(NdDataConst.FormStyle.HEAD_AD, HeadAdFormView.class);
        viewClassMap.put(NdDataConst.HeroAreaType.HERO, HeroAreaFormView.class);
        viewClassMap.put(NdDataConst.HeroAreaType.HERO_MORE, HeroAreaMoreFormView.class);
        viewClassMap.put(NdDataConst.HeroAreaType.HERO_MORE_INFO, HeroAreaMoreInfoFormView.class);
        viewClassMap.put(NdDataConst.MockType.TAB_HOME, MockTabHomeFormView.class);
        viewClassMap.put(NdDataConst.MockType.TAB_COOPERATE, MockTabCooperateFormView.class);
        viewClassMap.put(NdDataConst.MockType.DETAIL_RPRCO, MockTabRprcoFormView.class);
        viewClassMap.put(NdDataConst.MockType.DETAIL_FLOWER_EGG, MockTabFlowerEggFormView.class);
        viewClassMap.put(NdDataConst.MockType.ZERO_SCREEN_SQUARE, MockSquareFormView.class);
        viewClassMap.put(NdDataConst.MockType.ZERO_SCREEN_RECTANGLE, MockRectangleFormView.class);
    }

    /**
     * A new form view for the style code, built by this manager; null for a code without one.
     */
    public FormView createFormView(Context context, Object data, Enum<?> style) {
        // Looks the class up by style code and builds it through its public Context constructor; a
        // code that has no class, or a class that cannot be built that way, gives null, and a
        // reflection failure is only logged.
        Class<? extends FormView> cls = viewClassMap.get(style);
        if (cls == null) {
            return null;
        }
        try {
            FormView view = cls.getConstructor(Context.class).newInstance(context);
            // Each built view gets this manager as its style view builder.
            view.setStyleViewBuilder(this);
            return view;
        } catch (ReflectiveOperationException e) {
            LogUtil.d(e);
            return null;
        }
    }

    /**
     * Builds the view from the mock type alone; the item does not reach createFormView().
     */
    public FormView createMockView(Context context, ProtocolData.PortalItem_BaseStyle item, NdDataConst.MockType type) {
        return createFormView(context, null, type);
    }

    /**
     * Drops the drawables the style pages cached.
     */
    public void clearCache() {
        // Clears the drawable cache held by the shared StyleDrawableObserver instance.
        StyleDrawableObserver.getInstance().clear();
    }

    /**
     * Example: buildAction("readbyte", "id=5") gives "ndaction:readbyte(id=5)".
     */
    public static String buildAction(String ndActionMethod, String argument) {
        return "ndaction:" + ndActionMethod + String.format("(%s)", argument);
    }

    /**
     * Builds the same string as buildReadByteActionShort().
     */
    public static String buildReadByteAction(String argument) {
        return "ndaction:readbyte" + String.format("(%s)", argument);
    }

    public static String buildReadByteActionShort(String argument) {
        return buildAction("readbyte", argument);
    }

    public static String buildUserDoAction(String argument) {
        return buildAction("readuserdo", argument);
    }

    /**
     * Returns null before a configuration is loaded; otherwise the stored URL after urlSign.
     */
    public static String getPandaInitAdvUrl() {
        if (zoneConfig == null) {
            return null;
        }
        return NetWriter.urlSign(zoneConfig.pandaInitAdvUrl);
    }

    public static String getPandaMulityWMLAutoActionUrl() {
        if (zoneConfig == null) {
            return null;
        }
        // Unlike the neighbouring URL getters, this value is returned without urlSign.
        return zoneConfig.pandaMulityWMLAutoActionUrl;
    }

    public static String getPandaMulityWMLAutoUrl() {
        if (zoneConfig == null) {
            return null;
        }
        return NetWriter.urlSign(zoneConfig.pandaMulityWMLAutoUrl);
    }


    /**
     * 获取客户端的风格
     *
     * @return {@link NdDataConst.ClientFrameType}
     */
    public static NdDataConst.ClientFrameType getClientFrameType() {
        if (null != zoneConfig) {
            // The stored frame type code is converted with toClientFrameType; CLIENT is the
            // default when no configuration is loaded.
            return NdDataConst.ClientFrameType.toClientFrameType(zoneConfig.clientFrameType);
        }

        return NdDataConst.ClientFrameType.CLIENT;
    }


    /**
     * 获取覆盖服务器的DNS名称
     */
    public static final String getOverrideHosts() {
        // Null until a configuration is loaded.
        return (null == zoneConfig ? null : zoneConfig.overrideHosts);
    }


    public static String getPandaAndroidPushUrl() {
        if (zoneConfig == null) {
            return null;
        }
        return NetWriter.urlSign(zoneConfig.pandaAndroidPushUrl);
    }


    public static String getSearchUrl() {
        if (zoneConfig == null) {
            return null;
        }
        return NetWriter.urlSign(zoneConfig.searchUrl);
    }


    public static ProtocolData.Response_10011 getZoneConfig() {
        return zoneConfig;
    }

    public static String getZoneCfgFile() {
        // Resolves the relative download path to a full path through StorageUtils.
        return StorageUtils.resolveFullPath(ZONE_CFG_PATH);
    }

    public static String getZoneConfigUrl() {
        // URL for request 10011, the same request id used by every load here.
        return new NetWriter().url(10011);
    }

    /**
     * 预加载zone配置文件
     *
     * @param refresh 是否强制进行刷新
     */
    public static void loadZoneConfig(final DataRequestManager request, final boolean refresh, final DataListener<ProtocolData.Response_10011> listener) {
        // Reads the configuration from the local file only; it never builds the network URL. The
        // file is used as it is when it exists and no refresh is asked for.
        if (request == null) {
            return;
        }

        final String path = getZoneCfgFile();
        File file = new File(path);

        //存在本地数据并没有要求强制刷新
        if (file.exists() && !refresh) {
            fetchZoneConfig(request, path, listener);
        } else {
            // File deletion and the asset copy run on a new thread; the listener is called from
            // whatever thread the load delivers on.
            new Thread(new Runnable() {
                public void run() {
                    File file = new File(path);
                    //删除旧数据
                    if (refresh && file.exists() && file.isFile()) {
                        FileUtil.deleteFile(file);
                    }

                    try {
                        //获取配置文件上的ZoneConfig数据
                        FileUtil.copyAssetFile(ApplicationInit.appContext, ZONE_CFG_NAME, path);
                        fetchZoneConfig(request, path, listener);
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }
                }
            }).start();
        }
    }

    /**
     * 刷新ZoneConfig数据
     */
    public static void refreshZoneConfig(final DataRequestManager request, boolean forceRefresh, final DataListener<ProtocolData.Response_10011> listener) {
        refreshZoneConfigWithSign(request, forceRefresh, listener, false);
    }

    /**
     * 刷新ZoneConfig数据
     */
    public static void refreshZoneConfigWithSign(final DataRequestManager request, final boolean forceRefresh, final DataListener<ProtocolData.Response_10011> listener, final boolean signGift) {
        // Unlike loadZoneConfig(), this path always asks the network for request 10011, using the
        // local file as its cache.
        if (request == null) {
            return;
        }

        final String path = getZoneCfgFile();
        File file = new File(path);

        //存在本地数据并没有要求强制刷新
        if (file.exists() && !forceRefresh) {
            requestZoneConfig(request, path, listener, signGift);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    File file = new File(path);
                    //删除旧数据
                    if (forceRefresh && file.exists() && file.isFile()) {
                        file.delete();
                    }

                    // The copy and the request sit in separate try blocks, so a failed asset copy
                    // still lets the network request go out.
                    try {
                        //获取配置文件上的ZoneConfig数据
                        FileUtil.copyAssetFile(ApplicationInit.appContext, ZONE_CFG_NAME, path);
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }

                    try {
                        // This thread branch always passes signGift as false, whatever the caller
                        // asked for.
                        fetchZoneConfigDefault(request, path, listener);
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }
                }
            }).start();
        }
    }

    /**
     * 加载ZoneConfig数据
     */
    private static void fetchZoneConfig(final DataRequestManager request, String path, final DataListener<ProtocolData.Response_10011> listener) {
        if (request == null) {
            return;
        }

        // Loads from the file at path only; no URL is passed.
        request.loadAsync(RefreshType.ACT, 10011, ProtocolData.Response_10011.class, null, path, true, new DataListener<ProtocolData.Response_10011>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_10011 response, LoadOptions options) {
                // Set before the null check, so a null response clears the stored configuration.
                setZoneConfig(response);
                if (response != null) {
                    AppUtil.counter = response.addToShelfNum;
                }
                if (listener != null) {
                    listener.onPulled(requestId, response, options);
                }
            }

            @Override
            public void onError(int requestId, int errCode, LoadOptions options) {
                if (listener != null) {
                    listener.onError(requestId, errCode, options);
                }
            }

            @Override
            public void onException(int requestId, int errCode, LoadOptions options, Throwable ex) {
                DataListenerHelper.dispatchException(this, requestId, errCode, options, ex);
            }
        });
    }

    private static void fetchZoneConfigDefault(final DataRequestManager request, String path, final DataListener<ProtocolData.Response_10011> listener) {
        requestZoneConfig(request, path, listener, false);
    }

    /**
     * With signGift set, a load from the local file runs first, publishes its configuration and
     * calls the listener; then the network load below always runs as well.
     */
    private static void requestZoneConfig(final DataRequestManager request, final String path, final DataListener<ProtocolData.Response_10011> listener, final boolean signGift) {
        if (request == null) {
            return;
        }

        final String url = getZoneConfigUrl();

        if (signGift) {
            request.loadAsync(RefreshType.ACT, 10011, ProtocolData.Response_10011.class, null, path, true, new DataListener<ProtocolData.Response_10011>() {
                @Override
                public void onPulled(int requestId, ProtocolData.Response_10011 response, LoadOptions options) {
                    setZoneConfig(response);
                    if (response != null) {
                        AppUtil.counter = response.addToShelfNum;
                    }
                    if (listener != null) {
                        listener.onPulled(requestId, response, options);
                    }
                }

                @Override
                public void onError(int requestId, int errCode, LoadOptions options) {

                }

                @Override
                public void onException(int requestId, int errCode, LoadOptions options, Throwable ex) {
                    DataListenerHelper.dispatchException(this, requestId, errCode, options, ex);
                }
            });
        }

        // 应用版本变化时强制刷新
        int versionCode = 0;
        // Compares the stored version name with the running one; when they differ, or none is
        // stored, the new name is saved and the network load below is forced to refresh.
        String archived = StorageManager2.getInstance().getString("app_version_name", "");
        String appVerName = AppMetaDataUtil.getVersionName(FrameConstants.appContext);
        if (StringUtil.isEmpty(archived) || !archived.equals(appVerName)) {
            StorageManager2.getInstance().putString("app_version_name", appVerName);
            ++versionCode;
        }

        // The final argument is true only when the version name changed, since versionCode is then
        // 1 and otherwise 0.
        request.loadAsyncWithCache(RefreshType.ACT, 10011, url, ProtocolData.Response_10011.class, null, path, new DataListener<ProtocolData.Response_10011>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_10011 response, LoadOptions options) {
                setZoneConfig(response);

                // setZoneConfig() runs before this check, so a null response clears the stored
                // configuration and the listener is not called.
                if (response == null) {
                    return;
                }

                AppUtil.counter = response.addToShelfNum;

                if (listener != null) {
                    listener.onPulled(requestId, response, options);
                }

                // Compared before the setters below, so the check sees the old values; a change to
                // either time or message triggers the sign info callback only when signing is
                // enabled.
                if (AppUtil.isSignEnabled() && (!(TextUtils.equals(response.signTime, AppUtil.getSignTime()) && TextUtils.equals(response.signMsg, AppUtil.getSignMsg())))) {
                    HomeHelper.onSignInfoChanged();
                }

                // Empty values are not stored, so the previous sign time or message stays.
                if (!TextUtils.isEmpty(response.signTime)) {
                    AppUtil.setSignTime(response.signTime);
                }

                if (!TextUtils.isEmpty(response.signMsg)) {
                    AppUtil.setSignMsg(response.signMsg);
                }

                // Each game adds two entries to the hgameinfo preferences: the game id as text
                // maps to its key, and the package id maps to its channel.
                if (response.cpGameMap != null && response.cpGameMap.size() > 0) {
                    SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("hgameinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    for (int i = 0; i < response.cpGameMap.size(); i++) {
                        editor.putString(String.valueOf(response.cpGameMap.get(i).gameId), response.cpGameMap.get(i).key);
                        editor.putString(response.cpGameMap.get(i).packageId, response.cpGameMap.get(i).channel);
                    }
                    // commit() writes to disk synchronously, on the thread that delivers this
                    // callback.
                    editor.commit();
                }
            }

            @Override
            public void onError(int requestId, int errCode, LoadOptions options) {
                if (listener != null) {
                    listener.onError(requestId, errCode, options);
                }
            }

            @Override
            public void onException(int requestId, int errCode, LoadOptions options, Throwable ex) {
                DataListenerHelper.dispatchException(this, requestId, errCode, options, ex);
            }
        }, versionCode != 0);
    }

    /**
     * Replaces the shared configuration that all getters read.
     */
    public static void setZoneConfig(ProtocolData.Response_10011 zoneConfig) {
        ZoneConfigManager.zoneConfig = zoneConfig;
    }

    /**
     * Returns the URL as given; parseUrl() and convertUrl() go through it and so also return their
     * input unchanged.
     */
    public static String keepString(String url) {
        return url;
    }

    public static String parseUrl(String url) {
        return keepString(url);
    }

    public static String convertUrl(String url) {
        return keepString(url);
    }

    public static String getConfigUrl() {
        return getZoneConfigUrl();
    }

    /**
     * Same as refreshZoneConfig(), which always requests from the network.
     */
    public static void requestConfig(DataRequestManager request, boolean forceRefresh, DataListener<ProtocolData.Response_10011> listener) {
        refreshZoneConfig(request, forceRefresh, listener);
    }

    public void releaseMemory() {
        // Only asks the VM to run garbage collection; nothing held here is released.
        System.gc();
    }

}
