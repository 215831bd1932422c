/*
 * Static helpers for a web view cache: they build the cache directory path under the app's cache
 * directory, read the app's version code, and flatten OkHttp headers into a map from each header
 * name to its distinct values joined by spaces. The methods share no state and can be called in
 * any order.
 */
package com.tormelin.component.webviewcache.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class WebViewCacheUtil {

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir()+ File.separator+"CDWebViewCache";
    }

    public static int getAppVersionCode(Context context) {
        PackageManager packageManager =context.getPackageManager();
        // Stays 0 when the package lookup throws NameNotFoundException, so callers cannot tell a
        // failed lookup from a real version code of 0.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static Map<String, String> flattenHeaders(Headers headers) {
        Map<String, String> list = new HashMap<>();
        for(String key:headers.names()){
            StringBuilder values= new StringBuilder();
            List<String> valueList=headers.values(key);
            // The set drops repeated values, so the values ["a", "b", "a"] come out as "a b".
            // Iteration follows the set's own order rather than the header's order.
            ArraySet<String> arraySet=new ArraySet<>(valueList.size());
            arraySet.addAll(valueList);
            for(String value:arraySet){
                // Only adds the separator once something has been appended, so no leading space is
                // written before the first value.
                if(!TextUtils.isEmpty(values)){
                    values.append(" ");
                }
                values.append(value);
            }
           // A later name overwrites an earlier entry with the same key. Trim only strips
           // whitespace at the ends, not inside a value.
           list.put(key,values.toString().trim());
        }
        return list;
    }
}
