/*
 * Registers a CommonConfig listener that writes the common request parameters into a StringBuffer
 * through NetWriter.append and handles session ids. The parameters are version, device model,
 * Android ID, screen size, device identifiers, channel and user ids, language, skin and config
 * version. After registering, it copies two product flags and the API URL head from resources into
 * CommonConfig's static fields.
 */
package com.tormelin;

import android.app.Application;
import android.text.TextUtils;

import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.CommonConfig;
import com.tormelin.common.CommonListener;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.DeviceInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.storage.StorageManager2;

public class NetParamsInitializer {

    public static void initNetParams(Application application) {
        CommonConfig.init(application, new CommonListener() {
            @Override
            public void appendParams(StringBuffer stringBuffer) {
                // Read once and sent under both UniqueCdReaderId and AndroidIdForDeviceGUID.
                String androidID = AppUtil.getAndroidId();

                NetWriter.append(stringBuffer, "ver", AppConstants.VERSION);

                NetWriter.append(stringBuffer, "mt", "4");

                // appad is only ever sent as false, and only when ad apps are disabled; otherwise
                // the key is left out.
                if (!AdaptConfig.getInstance().isAdAppEnabled()) {
                    NetWriter.append(stringBuffer, "appad", false);
                }

                NetWriter.append(stringBuffer, "device", android.os.Build.MODEL);

                // 设置android设备唯一标示
                NetWriter.append(stringBuffer, "UniqueCdReaderId", androidID);

                NetWriter.append(stringBuffer, "sysreleasever", android.os.Build.VERSION.RELEASE);

                NetWriter.append(stringBuffer, "AndroidIdForDeviceGUID", androidID);

                // 屏幕大小
                int[] size = AppUtil.getDisplaySize();
                // Index 0 of the display size is sent as sw and index 1 as sh.
                NetWriter.append(stringBuffer, "sw", size[0]);
                NetWriter.append(stringBuffer, "sh", size[1]);

                NetWriter.append(stringBuffer, "imei", DeviceInfo.getSubscriberId());

                NetWriter.append(stringBuffer, "guid", AppUtil.getOrCreateUuid());
                NetWriter.append(stringBuffer, "chl", ApplicationInit.deviceIdentifier);
                // sendid is left out when the user identifier is empty.
                if(!StringUtil.isEmpty(ApplicationInit.userIdentifier))
                    NetWriter.append(stringBuffer, "sendid", ApplicationInit.userIdentifier);

                // The shared ApplicationInit.sessionId is filled from the device UUID file only
                // while it is empty, so later calls reuse the cached value.
                if (TextUtils.isEmpty(ApplicationInit.sessionId)) {
                    ApplicationInit.sessionId = AppUtil.readDeviceUuidFile();
                }

                NetWriter.append(stringBuffer, "xguid", ApplicationInit.sessionId);
                NetWriter.append(stringBuffer, "MacToken", AppUtil.getMacToken()); // mac地址
                NetWriter.append(stringBuffer, "appver", ApplicationInit.versionName);
                NetWriter.append(stringBuffer, "x", AppConstants.PLATFORM_ID);
                NetWriter.append(stringBuffer, "corever", 1);
                NetWriter.append(stringBuffer, "from", 1);
                NetWriter.append(stringBuffer, "UniqueAppId", AppConstants.DEFAULT_TIMEOUT_MS);
                // Falls back to AppConstants.DEFAULT_PAGE_SIZE when preferences hold no language
                // id.
                NetWriter.append(stringBuffer, "LangId", StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE));
                try {
                    // A skin id of Integer.MAX_VALUE means no skinid is sent. Any exception here
                    // is printed, and the remaining parameters are still appended.
                    int nId = SkinManager.getInstance().getWorkSkinId();
                    if (nId != Integer.MAX_VALUE) {
                        NetWriter.append(stringBuffer, "skinid", nId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetWriter.append(stringBuffer, "FixIMEI", DeviceInfo.getDeviceId());
                NetWriter.append(stringBuffer, "configVer", AppConstants.configVersion);
                NetWriter.append(stringBuffer, "idfa", ApplicationInit.deviceInfo);
                NetWriter.append(stringBuffer, "syslanguage", LocaleManager.getSystemLocale().toString());
            }

            @Override
            public String getSessionId() {
                // The value returned here always comes from the device id shortcut, not from the
                // value passed to updateSessionId.
                return AppUtil.getDeviceIdShortcut();
            }

            @Override
            public void updateSessionId(String sessionId) {
                NetWriter.setSessionID(sessionId);
                // Requires a non-null sessionId. It is saved as an access token only when it
                // differs from the device id shortcut.
                if (!sessionId.equals(AppUtil.getDeviceIdShortcut())) {
                    AppUtil.saveAccessToken(sessionId);
                }
            }
        });

        CommonConfig.isEreaderSpainProduct = ResourceUtil.getBoolean(R.bool.is_ereader_spain_product);
        CommonConfig.isStoriesProduct = ResourceUtil.getBoolean(R.bool.is_stories_product);
        CommonConfig.apiUrlHead = ResourceUtil.getString(R.string.api_url_head);
    }
}
