/*
 * Builds and checks file paths under one static basePath, which initBasePath sets and every path
 * method reads, so it must run first. Paths take the form basePath + sub-directory name + relative
 * path. removePathPrefix strips that prefix, while resolvePath, getExistingPath and
 * resolveFullPath turn relative input into absolute paths. Folder, data-directory and clean-up
 * action names are derived once and cached in AppConstants.
 */
package app.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.constant.AppConstants;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    // 20 * 1024 * 1024, 20M
    public static final long MIN_FREE_SPACE = 20971520L;

    /**
     * Null until initBasePath runs. While it is null, concatenated paths begin with "null", and
     * the lower-casing prefix checks throw into their catch blocks.
     */
    public static String basePath = null;

    /**
     * 解析相对于存储根目录的路径，并记录其是否存在
     * 
     * @param path 相对于存储空间根目录的路径
     * @return 路径信息
     */
    public synchronized static PathInfo resolvePath(String path,
            long reqSize) {
            // Adds a leading slash when missing: basePath "/sdcard/app", sub-directory "/books"
            // and path "a.txt" give "/sdcard/app/books/a.txt". The returned valid flag is false,
            // so callers depend on exists.
            String normalPath = basePath + getSubDirName()
                    + (path.startsWith("/") ? path : ("/" + path));
            boolean normalExists = new File(normalPath).exists();
            return new PathInfo(normalPath, normalExists, false);
    }

    public synchronized static boolean hasStorage(long fileSize){
        // The resolved path is a concatenation and never empty, so the result depends on the free
        // space under basePath.
        return !TextUtils.isEmpty(resolvePath(removePathPrefix("/"), fileSize).getPath())
                && getAvailableSpace() >= fileSize;
    }


    public synchronized static void runInThreads(Runnable... rs) {
        // Starts one thread per runnable and waits for none; the lock covers only the starting.
        for (int i = 0; i < rs.length; i++)
            new Thread(rs[i]).start();
    }

    /**
     * 获取path的绝对路径，针对有相对路径的情况
     */
    public synchronized static String getExistingPath(String path) {
        // Null or empty input yields an empty string, not null.
        if (path == null || path.equals(""))
            return "";
        String fullPath = null;
        try
		{
			// already inside the storage folder, return directly
			if(path.toLowerCase().startsWith(basePath.toLowerCase() + "/")
					&& 
			   (path.toLowerCase().indexOf(getFolderName().toLowerCase() + "/") >= 0))
			{

				if (RemoteConfig.getInstance().isWriteLog()) {
					FileLogger.appendLog("getAbsolutePath:" + path);
				}

			    return path;
			}

	        // Outside the storage folder, an existing resolved file gives its full path. Otherwise
	        // a path already under basePath comes back as given, and anything else leaves fullPath
	        // null, which is logged and returned.
	        PathInfo pathInfo = resolvePath(path, 0);

	        if (pathInfo.getExists()) {
	            fullPath = pathInfo.getFullPath();
	        } else if (pathInfo.getValid()) {
	            fullPath = pathInfo.getLocation();
	        } else {
	            // default return
	            if(path.toLowerCase().startsWith(basePath.toLowerCase() + "/"))
	            {
	                fullPath = path;
					if (RemoteConfig.getInstance().isWriteLog()) {
						FileLogger.appendLog("getAbsolutePath:" + fullPath);
					}

	                return fullPath;
	            }
	        }
		}
		catch (Exception e)
		{
			// Any exception, such as basePath still being null, makes the result null;
			// resolveFullPath relies on that null to fall back.
			return null;
		}

        if (RemoteConfig.getInstance().isWriteLog()) {
            FileLogger.appendLog("getAbsolutePath:" + fullPath);
        }

        return fullPath;
    }

    public synchronized static String getFilePath(String path, long reqSize) {
        // Strips the basePath and folder prefix so that absolute and relative input resolve the
        // same way.
        String subPath = removePathPrefix(path);
        PathInfo pathInfo = resolvePath(subPath, reqSize);
        if (!TextUtils.isEmpty(pathInfo.getPath())) {
            return pathInfo.getPath();
        }

        return resolveFullPath(subPath);
    }

    /**
     * 找到path实际对使用的绝对路径 path为null时返回null，path不为null时不应该返回null
     */
    public synchronized static String resolveFullPath(String path) {
        if (path == null)
            return null;

        try
		{
			// Same case-insensitive storage-folder test as getExistingPath; if it throws, the path
			// is returned unchanged.
			if(path.toLowerCase().startsWith(basePath.toLowerCase() + "/")
					&& (path.toLowerCase().indexOf(getFolderName().toLowerCase() + "/") >= 0))
			{
			    return path;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return path;
		}

        String existingPath = getExistingPath(path);
        if (existingPath == null) {
            // Creates the storage directory if needed and appends the path with exactly one
            // leading slash.
            existingPath = ensureStorageDir() + (path.startsWith("/") ? path : ("/" + path));
        }

        return existingPath;
    }

    /**
     * 获取路径对应的目录，未能解析且存储根目录存在时创建该目录
     * 
     * @param path 相对于存储空间根目录的路径
     * @return 目录路径
     */
    public synchronized static String getOrCreateDir(String path) {
        PathInfo pathInfo = resolvePath(path, 0);
        String fullPath = pathInfo.getPath();

        // Creates the directory, and any missing parents, only when it is absent and basePath
        // itself exists; otherwise the computed path is returned as is.
        if (!pathInfo.getExists()
                && new File(basePath).exists()) {
            fullPath = basePath + getSubDirName()
                    + (path.startsWith("/") ? path : ("/" + path));
            new File(fullPath).mkdirs();
        }
        
        return fullPath;
    }

    
    public static String getCleanUpAction() {
        // Derived once from the app id and cached, so later calls return the same action that
        // scheduleCleanUp broadcasts.
        if(TextUtils.isEmpty(AppConstants.getCleanUpAction())) {
            AppConstants.setCleanUpAction(getAppId() + ".broadcast.startCleanUp");
        }
        return AppConstants.getCleanUpAction();
    }


    /**
     * 获取存储根目录
     */
    public static String getStorageRoot() {
        return basePath + getSubDirName();
    }


    /**
     * 确保存储目录存在并返回其路径
     */

    public synchronized static String ensureStorageDir() {

        // The path is returned even when the directory could not be made.
        File dir = new File(basePath + getSubDirName());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return basePath + getSubDirName();
    }


    /**
     * 获取数据目录
     */

    public static String getDataRoot() {
        return basePath + getDataDir();
    }

    public static String getDataDir() {

        if (TextUtils.isEmpty(AppConstants.getDataDir())) {
            // For app id "demo" and sub-directory "/books", this caches "/data/demo/books";
            // getDataRoot prefixes it with basePath.
            AppConstants.setDataDir("/data/" + getAppId() + getSubDirName());
        }
        return AppConstants.getDataDir();
    }


    /**
     * 获取存在且可列出内容的存储卷路径
     */

    public static String[] getStorageVolumePaths(Context context) {

        String[] paths = null;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // Called by reflection. If lookup or invocation fails, paths stays null and null is
            // returned.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(sm);

            List<String> l = new ArrayList<String>(paths.length);

            for (String path : paths) {
                File f = new File(path);
                // Only existing directories whose listing is non-null are kept, in their original
                // order.
                if (f.exists() && f.isDirectory() && (f.list() != null))
                    l.add(path);
            }

            paths = new String[l.size()];
            for (int index = 0; index < paths.length; index++)
                paths[index] = l.get(index);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return paths;
    }

    public static String getAppId() {
        return AppConstants.getAppId();
    }


    /**
     * 去掉基础目录及存储目录名前缀，得到相对于存储根目录的路径
     *
     * @param path 绝对或相对路径
     */
    public synchronized static String removePathPrefix(String path) {
        if ((path == null) || (path.length() == 0)) {
            return "";
        }

        try {
            // Matching ignores case. With basePath "/sdcard/app" and folder "books",
            // "/sdcard/app/books/a.txt" becomes "/a.txt": the cut starts after the first "/books".
            if (path.toLowerCase().startsWith(basePath.toLowerCase() + "/")
                    && (path.toLowerCase().indexOf(getFolderName().toLowerCase() + "/") >= 0)) {
                path = path.subSequence(path.toLowerCase().indexOf(
                        "/" + getFolderName().toLowerCase())
                        + ("/" + getFolderName()).length(), path.length()).toString();

                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paths outside the storage folder, and any path whose check throws, come back unchanged.
        return path;
    }

    public static String getFolderName() {
        if (TextUtils.isEmpty(AppConstants.getFolderName())) {
            String dir = getSubDirName();
            if(!TextUtils.isEmpty(dir)) {
                // Drops a leading separator, so "/books" caches "books"; an empty sub-directory
                // caches nothing.
                AppConstants.setFolderName(dir.startsWith(File.separator) ? dir.substring(1) : dir);
            }
        }
        return AppConstants.getFolderName();
    }


    private static long getAvailableSpace() {
        try {
            StatFs stat = new StatFs(basePath);
            long availableBlocks = Long.valueOf(stat.getAvailableBlocks());
            long blockSize = stat.getBlockSize();
            // For example, 5,000 free blocks of 4,096 bytes give 20,480,000, just under
            // MIN_FREE_SPACE. Any exception reports 0.
            return availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    public static String getSubDirName(){
        return AppConstants.getSubDirName();
    }


    public static synchronized boolean isExternalStorageMounted(){
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

	public final static void initBasePath(Context context)
	{
        try {
            // Either directory may be null when storage is unavailable; the resulting exception
            // falls back to the system data directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //类型（这里是文档，图片，音乐.....）
                basePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            } else {
                basePath = context.getExternalCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            basePath = Environment.getDataDirectory().getAbsolutePath();
        }

        if(RemoteConfig.getInstance().isWriteLog()) {
            FileLogger.appendLog("SDCARD_BASEPATH:" + basePath);
        }
	}

    public static synchronized boolean isWritable(String path2Test) {
        if (TextUtils.isEmpty(path2Test))
            return false;

        File f = new File(path2Test);

        // True only when the target exists and this process can write it.
        return (f.exists() && f.canWrite());
    }

    /**
     * 判断path是否存在，可能没有创建
     */
    public synchronized static boolean isPathExisting(String path) {

        PathInfo pathInfo = resolvePath(path, 0);
        // Because resolvePath reports valid as false, this reduces to whether the resolved file
        // exists.
        if (pathInfo.getExists() || pathInfo.getValid())
            return true;

        return false;
    }

    public synchronized static void scheduleCleanUp(Context context){
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction(getCleanUpAction());
        // FLAG_CANCEL_CURRENT cancels any earlier pending broadcast with this action before a new
        // one is made; the hooks wrap creation for analytics.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent cleanUpPendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME counts from boot, so the first trigger is 600,000 ms of uptime, not ten
        // minutes from now. Repeats follow every 86,400,000 ms, and the alarm does not wake the
        // device.
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(cleanUpPendingIntent, context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 10分钟后开始，每天一次
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, 10 * 60 * 1000,
                24 * 60 * 60 * 1000, cleanUpPendingIntent);

    }

    public static void setStorageDirName(String name){
        // Null or empty names are ignored, so the stored name stays.
        if(!TextUtils.isEmpty(name)) {
            AppConstants.setStorageDirName(name);
        }
    }

}
