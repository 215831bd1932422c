package com.tormelin.changdulib.constant;

import android.content.Context;

import java.io.File;

/** Process-wide values of the library: the application context, the app id and the storage names. */
public class AppConstants {
    private static Context context;
    private static String packageName;
    private static String rootPath;
    private static String dataDir;
    private static String folderName;
    private static String cleanUpAction;

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    /** The package name set at start, else the context's. */
    public static String getAppId() {
        return packageName != null ? packageName : context != null ? context.getPackageName() : null;
    }

    /** Sets the storage folder below the storage base, e.g. "/books". */
    public static void setRootPath(String path) {
        rootPath = path;
    }

    public static void setStorageDirName(String name) {
        rootPath = name.startsWith(File.separator) ? name : File.separator + name;
    }

    public static String getSubDirName() {
        return rootPath;
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static void setDataDir(String dir) {
        dataDir = dir;
    }

    public static String getFolderName() {
        return folderName;
    }

    public static void setFolderName(String name) {
        folderName = name;
    }

    public static String getCleanUpAction() {
        return cleanUpAction;
    }

    public static void setCleanUpAction(String action) {
        cleanUpAction = action;
    }
}
