/*
 * Converts between plain paths and asset URLs. toAssetUrl adds the asset prefix when it is missing
 * and appends the app's version code as a query parameter; stripAssetUrl removes the prefix and
 * everything from the first question mark onward.
 */
package com.tormelin.common.data;

import com.tormelin.AppMetaDataUtil;
import com.tormelin.frame.FrameConstants;

public class AssetUrls {
    
    public static final String ASSET_PREFIX = "asset://";
    
    public static String stripAssetUrl(String url) {
        if (url.startsWith(ASSET_PREFIX))
            url = url.substring(ASSET_PREFIX.length());
        
        // 去掉版本号
        int index = url.indexOf("?");
        if (index > -1) {
            url = url.substring(0, index);
        }
        
        return url;
    }
    
    public static String toAssetUrl(String url) {
        // 附加应用版本号
        int appVersion = AppMetaDataUtil.getVersionCode(FrameConstants.appContext);
        
        StringBuilder sb = new StringBuilder();
        if (!url.startsWith(ASSET_PREFIX)) {
            sb.append(ASSET_PREFIX);
        }
        sb.append(url);
        sb.append(url.indexOf("?") != -1 ? "&" : "?");
        sb.append("version=").append(appVersion);
        
        return sb.toString();
    }
}
