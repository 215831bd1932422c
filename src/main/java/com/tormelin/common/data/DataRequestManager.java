/*
 * Wraps a DataLoadHandler held in `service` and routes every load call into it, usually after
 * signing the URL with NetWriter.finalSign. The URL-taking asynchronous entry points
 * loadAsyncFromBytes, loadAsyncFromUrl and loadAsyncWithCache first run checkParams: on a non-zero
 * code they call the listener's onError on the caller's thread and return null instead of a
 * Future, so callers must handle a null result. The many short aliases (pullData, requestAsync,
 * postData and so on) only forward to these methods. getCacheFilePath builds a per-user,
 * per-request file name under temp/ from the session, refresh type, tag, app version, table
 * version, the public fields of LoadOptions and the request values. release, finish, cancel and
 * destroy are passed straight to the same loader.
 */
package com.tormelin.common.data;

import android.content.ContentValues;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConstants;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.executor.ExecutorConstants;
import com.tormelin.download.DownloadHolder;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdResultData;
import com.tormelin.netprotocol.SuperTable;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import app.storage.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 服务请求
 *
 */
public class DataRequestManager implements DataLoader, ProtocolConstants, ExecutorConstants {
    /**
     * 默认解析器
     */
    public static DataParser defaultParser = new InterceptingParser();
    /**
     * 数据加载器
     */
    DataLoader service;

    /**
     * The three constructors differ only in the looper and parser given to the new
     * DataLoadHandler; the first two use the shared defaultParser, an InterceptingParser.
     */
    public DataRequestManager(Looper looper) {
        service = new DataLoadHandler(looper, defaultParser);
    }

    public DataRequestManager() {
        service = new DataLoadHandler(defaultParser);
    }

    /**
     * A manager whose answers the given parser reads instead of the default one.
     */
    public DataRequestManager(DataParser parser) {
        service = new DataLoadHandler(parser);
    }

    /**
     * 校验会话与网络
     *
     * @param loaderType
     * @return
     */
    public static int checkNetwork(RefreshType loaderType) {
        // The session test comes first, so an invalid session with no network still yields -103.
        // RefreshType.ACT is exempt from the session test and fails only with -100 when the
        // network is down; 0 means both tests passed.
        if (!SessionManager.isSessionValid() && loaderType != RefreshType.ACT)
            return -103;

        if (!DownloadHolder.isNetworkAvailable()) {
            return -100;
        }

        return 0;
    }

    public static int checkParams(RefreshType loaderType, String url, Class dataClass) {
        int errorCode = 0;
        // An empty or null URL, or a null class, gives -104. Unlike checkNetwork, this method does
        // not look at network availability.
        if (TextUtils.isEmpty(url) || dataClass == null) {
            errorCode = -104;
        }
        // 会话无效时优先返回 -103
        if (!SessionManager.isSessionValid() && loaderType != RefreshType.ACT) {
            errorCode = -103;
        }
        return errorCode;
    }

    public static int getTableVersion(Class<?> dataClass) {
        SuperTable superTable;
        int superVersion = 1;
        if (dataClass != null && dataClass.isAnnotationPresent(SuperTable.class)) {
            superTable = dataClass.getAnnotation(SuperTable.class);
            superVersion = superTable.version();
        }
        return superVersion;
    }

    /**
     * 缓存文件路径
     *
     * @param loaderType
     * @param tag
     * @param loadOptions
     * @param values
     * @return
     */
    public String getCacheFilePath(RefreshType loaderType, int tag, LoadOptions loadOptions, ContentValues values, Class<?> dataClass) {
        // Stays null if any step throws, including a reflective field read, so callers can receive
        // a null path.
        String result = null;
        try {
            UserSession session = SessionManager.getSession();
            StringBuilder sb = new StringBuilder();
            // With no session the key begins with "__"; for example no session, type QT and tag 5
            // begins "__QT5ver=", so each user id gets its own cache files.
            sb.append(session == null ? "__" : session.getUserId()).append(loaderType.name()).append(tag);
            sb.append("ver").append("=").append(AppConstants.APP_VERSION);
            sb.append("superver").append("=").append(getTableVersion(dataClass));

            // Appends loadOptions.flag, then "name=value" for every public field returned by
            // getFields, inherited public fields included.
            if (loadOptions != null) {
                sb.append(loadOptions.flag);
                Field[] fields = loadOptions.getClass().getFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        sb.append(field.getName());
                        sb.append("=");

                        Class<?> type = field.getType();

                        // Primitive fields are read with the matching typed getter; every other
                        // type, including double, short and byte, is read boxed through get(), and
                        // a null reference field is appended as "null".
                        if (type == int.class) {
                            sb.append(field.getInt(loadOptions));
                        } else if (type == long.class) {
                            sb.append(field.getLong(loadOptions));
                        } else if (type == float.class) {
                            sb.append(field.getFloat(loadOptions));
                        } else if (type == char.class) {
                            sb.append(field.getChar(loadOptions));
                        } else if (type == boolean.class) {
                            sb.append(field.getBoolean(loadOptions));
                        } else {
                            sb.append(field.get(loadOptions));
                        }
                    }
                }
            }

            // Entries with an empty key, the key "nickname" or a null value are left out, so they
            // do not change the path; every kept pair ends with ", ".
            if (values != null && values.size() > 0) {
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && !key.equals("nickname") && value != null) {
                            sb.append(key).append("=").append(value).append(", ");
                        }
                    }
                }
            }

            LogUtil.debug("$$ NdData Name: " + sb);

            // The whole key goes through AppUtil.toSafeString before it fills TEMP_FILE_PATTERN,
            // giving "temp/<key>.dat", which StorageUtils then resolves to a full path.
            String fileName = String.format(TEMP_FILE_PATTERN, AppUtil.toSafeString(sb.toString()));
            result = StorageUtils.resolveFullPath(fileName);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return result;
    }

    /**
     * 存放缓存数据的目录
     */
    public static final String TEMP_DIR = "temp/";
    /**
     * 临时文件名称格式
     */
    public static final String TEMP_FILE_PATTERN = TEMP_DIR + "%1$s.dat";

    /**
     * 600000 ms is ten minutes; a file last modified nine minutes ago is fresh, one modified ten
     * or more minutes ago is expired.
     */
    public final boolean isCacheExpired(String path) {
        return isFileExpired(path, 600000L);
    }

    /**
     * A null or empty path, or a file that does not exist, counts as expired; otherwise the file's
     * age is compared with overdueTime using >=.
     */
    public boolean isFileExpired(String path, long overdueTime) {
        boolean isCacheExpired = true;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                long time = System.currentTimeMillis() - file.lastModified();
                isCacheExpired = time >= overdueTime;
            }
        }
        return isCacheExpired;
    }

    /**
     * @param url       请求的url
     * @param l         回调
     * @param loadOptions
     * @param tag
     * @return
     */
    public final Future<?> requestResult(int tag, String url, LoadOptions loadOptions, DataListener<NdResultData> l) {
        // Fixed to RefreshType.QT, NdResultData, no cache path and refresh true; the signed URL is
        // then passed through loadAsyncWithCache, which runs its own checks and signing.
        String resultUrl = NetWriter.finalSign(url);
        return loadAsyncWithCache(RefreshType.QT, tag, resultUrl, NdResultData.class, loadOptions, null, l, true);
    }

    /**
     * pullNdData, pullData, requestAsync, requestData and loadAsync all hand their arguments
     * unchanged to loadAsyncWithCache.
     */
    public <T> Future<?> pullNdData(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, boolean refresh) {
        return loadAsyncWithCache(t, tag, url, c, o, path, l, refresh);
    }

    public <T> Future<?> pullData(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, boolean refresh) {
        return loadAsyncWithCache(t, tag, url, c, o, path, l, refresh);
    }

    public String getCachePath(RefreshType t, int tag, LoadOptions o, ContentValues values, Class<?> c) {
        return getCacheFilePath(t, tag, o, values, c);
    }

    /**
     * requestSync and getNdData go through loadFromCache, which ends in a blocking, non-POST
     * loadFromNetwork call with this URL.
     */
    public <T> T requestSync(RefreshType t, int tag, String url, Class<T> c) {
        return loadFromCache(t, tag, url, c);
    }

    public <T> T getNdData(RefreshType t, int tag, String url, Class<T> c) {
        return loadFromCache(t, tag, url, c);
    }

    /**
     * Reads a stored file through the loader; no validation or signing is done on this path.
     */
    public <T> T getCachedData(RefreshType t, Class<T> c, String path) {
        return loadFromFile(t, c, path);
    }

    public <T> Future<?> requestAsync(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, boolean refresh) {
        return loadAsyncWithCache(t, tag, url, c, o, path, l, refresh);
    }

    public <T> Future<?> requestData(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, boolean refresh) {
        return loadAsyncWithCache(t, tag, url, c, o, path, l, refresh);
    }

    public <T> Future<?> loadAsync(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, boolean refresh) {
        return loadAsyncWithCache(t, tag, url, c, o, path, l, refresh);
    }

    /**
     * postData and loadAsyncWithBody both send a request body through loadAsyncFromBytes.
     */
    public <T> Future<?> postData(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, byte[] body) {
        return loadAsyncFromBytes(t, tag, url, c, o, path, l, body);
    }

    public <T> Future<?> loadAsyncWithBody(RefreshType t, int tag, String url, Class<T> c, LoadOptions o, String path, DataListener<T> l, byte[] body) {
        return loadAsyncFromBytes(t, tag, url, c, o, path, l, body);
    }

    @Override
    public void release() {
        service.release();
    }

    @Override
    public <T> Future<?> loadAsyncFromBytes(RefreshType loaderType, int tag, String reqUrl,
                                            Class<T> dataClass, LoadOptions loadOptions, String dataFilePath, DataListener<T> l, byte[] bytes) {
        // The listener must be non-null here, because a failed check calls onError on it directly.
        int errorCode = checkParams(loaderType, reqUrl, dataClass);
        if (errorCode != 0) {
            l.onError(tag, errorCode, loadOptions);
            return null;
        }

        String tempUrl = NetWriter.finalSign(reqUrl);
        return service.loadAsyncFromBytes(loaderType, tag, tempUrl, dataClass, loadOptions, dataFilePath, l, bytes);
    }

    @Override
    public <T> Future<?> loadAsync(RefreshType loaderType, int tag,
                                   Class<T> dataClass, final LoadOptions loadOptions, final String dataFilePath, boolean isRefresh, final DataListener<T> l) {
        // Passed through without checkParams and without signing, since no URL is given.
        return service.loadAsync(loaderType, tag, dataClass, loadOptions, dataFilePath, isRefresh, l);
    }

    @Override
    public <T> Future<?> loadAsyncFromUrl(RefreshType loaderType, int tag, final String reqUrl, Class<T> dataClass, LoadOptions loadOptions,
                                          String dataFilePath, DataListener<T> l, boolean isRefresh, boolean isPost) {
        // Logs the URL before validation, so rejected requests are logged as well.
        LogUtil.debug("tag: " + tag + "; url: " + reqUrl + "; dataFilePath: " + dataFilePath);
        int errorCode = checkParams(loaderType, reqUrl, dataClass);
        if (errorCode != 0) {
            l.onError(tag, errorCode, loadOptions);
            return null;
        }

        String tempUrl = NetWriter.finalSign(reqUrl);
        return service.loadAsyncFromUrl(loaderType, tag, tempUrl, dataClass, loadOptions, dataFilePath, l, isRefresh, isPost);
    }

    @Override
    public <T> Future<?> loadAsyncWithCache(RefreshType loaderType,
                                            int tag, String reqUrl, Class<T> dataClass, LoadOptions loadOptions, final String dataFilePath, DataListener<T> l, boolean isRefresh) {
        int errorCode = checkParams(loaderType, reqUrl, dataClass);
        if (errorCode != 0) {
            l.onError(tag, errorCode, loadOptions);
            return null;
        }
        String tempUrl = NetWriter.finalSign(reqUrl);
        return service.loadAsyncWithCache(loaderType, tag, tempUrl, dataClass, loadOptions, dataFilePath, l, isRefresh);
    }

    @Override
    public final <T> T loadFromCache(RefreshType loaderType, int tag, String filePath, Class<T> dataClass) {
        // The filePath argument becomes the request URL of loadSync, with no options, cache path
        // or task; signing happens later in loadFromNetwork.
        return loadSync(loaderType, tag, filePath, dataClass, null, null, null);
    }

    @Override
    public <T> T loadFromFile(RefreshType loaderType, Class<T> dataClass, String filePath) {
        return service.loadFromFile(loaderType, dataClass, filePath);
    }

    @Override
    public <T> T loadFromNetwork(RefreshType loaderType, int tag, String reqUrl, Class<T> dataClass, LoadOptions loadOptions, String dataFilePath, DataTask<T> l, boolean isPost) {
        // Synchronous network loads skip checkParams; only the URL is signed before forwarding.
        String tempUrl = NetWriter.finalSign(reqUrl);
        return service.loadFromNetwork(loaderType, tag, tempUrl, dataClass, loadOptions, dataFilePath, l, isPost);
    }

    @Override
    public <T> T loadSync(RefreshType loaderType, int tag, String filePath, Class<T> dataClass, LoadOptions loadOptions, String dataFilePath, DataTask<T> l) {
        // Always a GET request, with isPost false, and filePath used as the URL.
        return loadFromNetwork(loaderType, tag, filePath, dataClass, loadOptions, dataFilePath, l, false);
    }

    @Override
    public <T> T loadFromBytes(RefreshType loaderType, int tag, String url, Class<T> dataClass, LoadOptions loaderOptions, String dataFilePath, DataTask<T> l, byte[] bytes) {
        // Forwards with loadMode -1 to loadFromBytesWithMode.
        return loadFromBytesWithMode(loaderType, tag, url, dataClass, loaderOptions, dataFilePath, l, bytes, -1);
    }

    @Override
    public <T> T loadFromBytesWithMode(RefreshType loadType, int tag, String reqUrl, Class<T> dataClass, LoadOptions loaderOptions, String dataFilePath, DataTask<T> l, byte[] bytes, int loadMode) {
        // Signs the URL and forwards mode and bytes unchanged to the loader.
        String tempUrl = NetWriter.finalSign(reqUrl);
        return service.loadFromBytesWithMode(loadType, tag, tempUrl, dataClass, loaderOptions, dataFilePath, l, bytes, loadMode);
    }

    @Override
    public void finish() {
        service.finish();
    }

    @Override
    public void cancel() {
        service.cancel();
    }

    @Override
    public void destroy() {
        service.destroy();
    }


}
