/*
 * Appends timestamped text lines and exception stack traces to one log file in a folder under the
 * app's external cache directory. Both writers get the file through getLogFile, which creates the
 * folder on demand and deletes the file once it grows past MAX_LOG_SIZE, so the log starts over
 * empty instead of growing without bound. If no file can be had, both writers return without
 * writing anything.
 */
package com.tormelin.changdulib;

import com.tormelin.changdulib.constant.AppConstants;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;

public class FileLogger {
    private static final String LOG_DIR_NAME = "changdutest/";
    private static final String LOG_FILE_NAME = "log.txt";

    /**
     * Size limit in bytes; a log longer than this is deleted before the next write.
     */
    private static final int MAX_LOG_SIZE = 240000;

    /**
     * @return 若成功则返回对应文件，失败返回null
     */
    private static File getLogFile() {
        // Null when external storage is not available, and then the callers skip logging.
        File cacheDir = AppConstants.getContext().getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir.getAbsolutePath(), LOG_DIR_NAME);
        if (!file.exists()) {
            if (!file.mkdir()) {
                return null;
            }
        }

        File logFile = new File(file, LOG_FILE_NAME);
        if (logFile.exists() && logFile.length() > MAX_LOG_SIZE) {
            logFile.delete();
        }
        return logFile;
    }

    public static synchronized void appendLog(String log) {
        File logFile = getLogFile();
        if (logFile == null)
            return;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(logFile, "rw");
            // Second size check on the opened file; if it is over the limit, the file is closed,
            // deleted and reopened empty before the entry is written.
            if (raf.length() > MAX_LOG_SIZE) {
                raf.close();
                logFile.delete();
                raf = new RandomAccessFile(logFile, "rw");
            }

            // Each entry becomes "<current time>, <log>\n" and goes at the end of the file,
            // encoded with the platform default charset.
            String ss = TimeUtils.getCurrentTime() + ", ";
            ss += log + "\n";
            raf.seek(raf.length());
            raf.write(ss.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(raf);
        }
    }

    public static void logException(Throwable th) {
        File logFile = getLogFile();
        if (logFile == null)
            return;

        try {
            // Opened in append mode, so the trace follows the earlier entries; the extra newline
            // puts a break after each trace.
            PrintStream ps = new PrintStream(new FileOutputStream(logFile, true));
            th.printStackTrace(ps);
            ps.print('\n');
            ps.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
