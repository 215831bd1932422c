/*
 * Fetches a language package for the app locale and applies it to DynamicResourceManager. Before
 * the server is asked, any strings JSON already on disk is applied in the background. A successful
 * protocol 1300 response then gives URLs and MD5 values for a strings JSON and an icon zip. Each
 * file is downloaded only when its local MD5 differs, the zip is unpacked into downloadDir, and if
 * either part changed the JSON is reapplied and resources are refreshed. initSkinResource sets the
 * static directories that unpacking needs, and UpdateCallback reports start, result and finish.
 */
package com.tormelin.resources;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import app.storage.StorageUtils;

import com.alibaba.fastjson.JSON;
import com.tormelin.ResourceUpdateHandler;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.encrypter.Md5Calculator;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.download.DownloadManager;
import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData.Response_1300;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resource.dynamic.DynamicResourceManager;
import com.tormelin.storage.StorageManager2;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zip.ZipUtil;
import com.tormelin.zone.style.ZoneConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LangResourceUpdater {
    /**
     * Set only by initSkinResource; until it runs both are null, and the icon branches that test
     * downloadDir skip unpacking.
     */
    public static String skinDir;
    public static String downloadDir;

    /**
     * 请求语言资源
     *
     * @param context
     * @param callback
     * @param serverLangId
     */
    public static void initLangResource(Context context, UpdateCallback callback, int serverLangId) {
        // Blanks the stored app version name and reloads the zone config before the language
        // request; the application context is passed on because the async tasks below keep a
        // reference to it for their whole run.
        StorageManager2.getInstance().putString("app_version_name", "");
        ZoneConfigManager.loadZoneConfig(new DataRequestManager(), false, null);
        requestLangResource(context.getApplicationContext(), callback, serverLangId);
    }

    private static void downloadLangPackage(final Response_1300 value, final String srcFile, Context context, final UpdateCallback callback) {
        new AsyncTask<Void, Void, Boolean[]>() {

            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Boolean[] doInBackground(Void... params) {
                // Index 0 reports whether a new strings file was accepted, index 1 whether the
                // icon resources were updated; both start false.
                Boolean[] value2 = new Boolean[]{false, false};
                File srcFileTemp = new File(srcFile);
                String md5 = null;
                if (srcFileTemp.exists()) {
                    Md5Calculator calculator = new Md5Calculator();
                    md5 = calculator.calculate(srcFileTemp);
                }
                // A download happens only when the local file is missing or its MD5 differs from
                // the server's; when they already match, index 0 stays false even though the file
                // is present.
                if (!(md5 != null && md5.equals(value.fileMD5)) && value != null) { //文件校验失败,重新下载文件
                    boolean downloaded = DownloadManager.getInstance().download(value.resourceUrl, srcFile, true, -1).isSuccess();
                    // A download counts as a new strings file only if the file exists afterwards
                    // and either the server sent no MD5 or the fresh MD5 matches; a completed
                    // download that fails this check is deleted, so the next run fetches it again.
                    value2[0] = downloaded && srcFileTemp.exists() && (TextUtils.isEmpty(value.fileMD5)
                            || value.fileMD5.equals(new Md5Calculator().calculate(srcFileTemp)));
                    if (downloaded && !value2[0] && srcFileTemp.exists()) {
                        FileUtil.deleteFile(srcFileTemp);
                    }
                }

                String picResourceSrc = getPicResourcePath(context); //图标资源路径
                // Icons are handled only when both a local zip path and a server URL are known;
                // otherwise the else branch clears downloadDir and reports the icons as updated.
                if (!StringUtil.isEmpty(picResourceSrc) && !StringUtil.isEmpty(value.picResourceUrl)) {
                    File srcFileTemp1 = new File(picResourceSrc);

                    String md5pic = null;
                    if (srcFileTemp1.exists()) {
                        Md5Calculator calculator = new Md5Calculator();
                        md5pic = calculator.calculate(srcFileTemp1);
                    }

                    // A stale or missing zip is downloaded and unpacked only after its MD5 matches
                    // picFileMD5, so a null picFileMD5 never leads to unpacking.
                    if (md5pic == null || !md5pic.equals(value.picFileMD5)) {
                        //下载资源压缩文件
                        if (DownloadManager.getInstance().download(value.picResourceUrl, picResourceSrc, true, -1).isSuccess() && !StringUtil.isEmpty(downloadDir)
                                && srcFileTemp1.exists() && value.picFileMD5 != null
                                && value.picFileMD5.equals(new Md5Calculator().calculate(srcFileTemp1))) {
                            // The old directory is deleted first, so files absent from the new zip
                            // do not linger after unpacking.
                            File picFile = new File(downloadDir);
                            if (picFile.exists()) {
                                FileUtil.deleteFile(picFile);
                            }
                            try {
                                ZipUtil.unzip(new FileInputStream(srcFileTemp1), downloadDir);
                                value2[1] = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (!TextUtils.isEmpty(md5pic) && md5pic.equals(value.picFileMD5) && !StringUtil.isEmpty(downloadDir)) {
                        File picFile = new File(downloadDir);
                        if (picFile.exists()) {
                            FileUtil.deleteFile(picFile);
                        }
                        try {
                            ZipUtil.unzip(new FileInputStream(srcFileTemp1), downloadDir);
                            value2[1] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    File picFile = new File(downloadDir);
                    if (picFile.exists()) {
                        FileUtil.deleteFile(picFile);
                    }
                    value2[1] = true; //图标更新成功
                }
                // Either update triggers reapplying srcFile, so an unchanged strings file on disk
                // is reapplied when only the icons changed; this runs on the worker thread.
                if (value2[0] || value2[1]) { // 重新设置文本并刷新资源
                    applyStringsFile(context, srcFile);
                    DynamicResourceManager.refresh();
                }
                return value2;
            }

            @Override
            protected void onPostExecute(Boolean[] result) {
                // onPostExecute runs on the main thread, so onResult and then onFinish reach the
                // caller there, after onStart was sent from onPreExecute.
                if (callback != null) {
                    callback.onResult(result[0], result[1]); // 参数1表示lang文件是否已经更新，参数2表示图标资源是否已经更新。
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    /**
     * 获取图标数据资源文件路径
     *
     * @param context
     * @return
     */
    public static String getPicResourcePath(Context context) {
        String path = StorageUtils.resolveFullPath("temp/lang_resource") + File.separator;
        Locale locale = LocaleManager.getAppLocale(context);
        // Example: for locale en_US this gives temp/lang_resource/pic_en_US.zip under the storage
        // root; a locale with no country gives pic_en_.zip, because getCountry returns an empty
        // string.
        return path + "pic_" + locale.getLanguage() + "_" + locale.getCountry() + ".zip";
    }

    /**
     * 获取字符串数据文件路径
     *
     * @param context
     * @return
     */
    public static String getJsonResourcePath(Context context) {
        String path = StorageUtils.resolveFullPath("temp/lang_resource") + File.separator;
        Locale locale = LocaleManager.getAppLocale(context);
        // Uses the same directory and naming as the icon zip, for example strings-en_US.json.
        return path + "strings-" + locale.getLanguage() + "_" + locale.getCountry() + ".json";
    }

    public static void initSkinResource(Application application) {
        // Both directories are resolved under the storage root and passed to
        // DynamicResourceManager.init; downloadDir is also where downloadLangPackage unpacks
        // icons.
        skinDir = StorageUtils.resolveFullPath("skins/res");
        downloadDir = StorageUtils.resolveFullPath("download/res");
        //加载皮肤资源
        DynamicResourceManager.init(application, downloadDir, skinDir);
    }


    /**
     * 应用语言字符串文件
     *
     * @param context
     * @param jsonPathFile
     */
    public static void applyStringsFile(Context context, String jsonPathFile) {
        FileInputStream inputStream = null;
        Map<String, String> strings;
        try {
            inputStream = new FileInputStream(jsonPathFile);
            // The JSON is read as a flat key-to-string map and set for the current app locale; any
            // read or parse failure is only printed, and setLocaleStrings is then not called.
            strings = JSON.parseObject(inputStream, HashMap.class);
            DynamicResourceManager.setLocaleStrings(LocaleManager.getAppLocale(context), strings);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(inputStream);
        }
    }

    /**
     * 刷新语言资源
     *
     * @param context
     */
    public static void refreshLangResource(Context context) {
        // Passing -1 sends no LangId and no callback, but ResourceUpdateHandler.onUpdated still
        // runs when a download round finishes.
        requestLangResource(context, null, -1);
    }

    /**
     * 请求语言资源
     *
     * @param context
     * @param callback 请求结果回调
     */
    public static void requestLangResource(final Context context, final UpdateCallback callback, final int serverLangId) {
        // Nothing is loaded or requested while dynamic resources are disabled.
        if (!DynamicResourceManager.isEnabled()) {
            return;
        }
        final String jsonPathFile = getJsonResourcePath(context);
        // The cached file is applied asynchronously, so the network request below can start before
        // it has loaded.
        loadCachedStrings(context, jsonPathFile); //从已经下好的缓存数据里面去赋值
        if (StringUtil.isEmpty(jsonPathFile)) {
            return;
        }

        NetWriter netWriter = new NetWriter();
        // Only a LangId of 0 or more is added to the request; -1 leaves it out.
        if (serverLangId > -1) {
            netWriter.append("LangId", serverLangId);
        }

        DataRequestManager dataRequestManager = new DataRequestManager(Looper.getMainLooper());

        //请求语言资源文件
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT, 1300, netWriter.url(1300), Response_1300.class, null, null, new DataListener<Response_1300>() {
            @Override
            public void onPulled(int from, Response_1300 value, LoadOptions options) {
                // Only a success result starts the download; other results, and onError, which is
                // empty, give the caller's callback no call at all.
                if (value != null && value.resultState == BaseNdData.RESULT_SUCCSSED) { //保证请求成功的时候再去下载语言文件
                    // Forwards each event only when the caller's callback is non-null, and after
                    // onFinish always calls ResourceUpdateHandler.onUpdated.
                    UpdateCallback uicallback = new UpdateCallback() {
                        @Override
                        public void onResult(boolean isLangUpdate, boolean isPicUpdate) {
                            if (callback != null) {
                                callback.onResult(isLangUpdate, isPicUpdate);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (callback != null) {
                                callback.onFinish();
                            }
                            ResourceUpdateHandler.onUpdated();
                        }

                        @Override
                        public void onStart() {
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    };
                    downloadLangPackage(value, jsonPathFile, context, uicallback);
                }
            }

            @Override
            public void onException(int cacheVersion, int fromCache, LoadOptions options, Throwable throwable) {
                DataListenerHelper.dispatchException(this, cacheVersion, fromCache, options, throwable);
            }

            @Override
            public void onError(int from, int errorCode, LoadOptions options) {
            }
        }, true);
    }

    public interface UpdateCallback {

        public void onResult(boolean isLangUpdate, boolean isPicUpdate);

        public void onFinish();

        public void onStart();
    }


    //请求之前的数据算是缓存数据(本地已经下载好的数据)
    public static void loadCachedStrings(final Context context, final String jsonPathFile) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... params) {
                Map<String, String> strings;
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(jsonPathFile);
                    strings = JSON.parseObject(inputStream, HashMap.class);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Every failure, including a file that does not exist yet, yields an empty map
                    // rather than null for onPostExecute.
                    return new HashMap<>();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new HashMap<>();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return new HashMap<>();
                } finally {
                    IoUtil.closeQuietly(inputStream);
                }
                return strings;
            }

            @Override
            protected void onPostExecute(Map<String, String> strings) {
                // Runs on the main thread: the parsed strings are set for the app locale, then a
                // skins/res1 directory, if present, is renamed to skins/res, and only a successful
                // rename refreshes resources and notifies listeners.
                DynamicResourceManager.setLocaleStrings(LocaleManager.getAppLocale(context), strings);
                //若存在 res1，则将其替换为 res
                String skinDir1 = StorageUtils.resolveFullPath("skins/res1");
                String skinDir2 = StorageUtils.resolveFullPath("skins/res");
                File mFile1 = new File(skinDir1);
                File mFile2 = new File(skinDir2);
                if (mFile1.renameTo(mFile2)) {
                    DynamicResourceManager.refresh();
                    ResourceChangeNotifier.notifyResourceChange();
                }
            }
        }.executeOnExecutor(ThreadPools.executor);
    }
}
