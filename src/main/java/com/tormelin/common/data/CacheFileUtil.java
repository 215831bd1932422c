/*
 * Reads and writes whole byte arrays as files, running a write either on the calling thread or on
 * a shared background executor. The path-based helpers turn a string into a File and ignore empty
 * input, then delegate to readFile or writeFile. Every write ends in writeFileBlocking, which
 * replaces any existing file. Errors are logged rather than thrown, so a failed read returns null,
 * and a write that throws deletes the file it was creating.
 */
package com.tormelin.common.data;

import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.libutil.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheFileUtil {

    /**
     * When isSyn is true the file is written before this returns. Otherwise the write is queued on
     * ThreadPools.backgroundExecutor and this returns at once, so the file may not exist yet when
     * the caller continues.
     */
    public static void writeFile(final byte[] data, final File file, boolean isSyn) {
        if (isSyn) {
            writeFileBlocking(data, file);
        } else {
            ThreadPools.backgroundExecutor.execute(new Runnable() {
                public void run() {
                    writeFileBlocking(data, file);
                }
            });
        }
    }

    /**
     * 写入文件
     *
     * @param data     字节数组
     * @param fileName 文件名
     */
    public static void writeFileAsync(final byte[] data, String fileName) {
        // Always asynchronous, with the same empty-input checks as writeFileToPath.
        writeFileToPath(data, fileName, false);
    }

    /**
     * 写入文件
     *
     * @param data     字节数组
     * @param fileName 文件名
     */
    public static void writeFileToPath(final byte[] data, final String fileName, boolean isSyn) {
        // Null or empty data and empty names are skipped silently. Empty content is therefore
        // never written here, and any older file at that path is kept.
        if (data == null || data.length <= 0 || TextUtils.isEmpty(fileName)) {
            return;
        }

        writeFile(data, new File(fileName), isSyn);
    }

    /**
     * 读取文件
     *
     * @param file 文件
     * @return 字节数组
     */
    public static byte[] readFile(File file) {
        byte[] bs = null;
        // A missing file and a read error both yield null, so callers cannot tell the two apart.
        if (null == file || !file.exists()) {
            return bs;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(baos);
            int bufferSize = 2048;
            byte[] tmps = new byte[bufferSize];
            // 每次读取的长度沿用上一次读到的长度
            int len = bufferSize;
            while ((len = bis.read(tmps, 0, len)) != -1) {
                bos.write(tmps, 0, len);
            }
            bos.flush();
            bs = baos.toByteArray();
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                    bos = null;
                }
            } catch (Exception e) {
                LogUtil.printException(e);
            }
            try {
                if (bis != null) {
                    bis.close();
                    bis = null;
                }
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }

        return bs;
    }

    /**
     * 读取文件
     *
     * @param fileName 文件名
     * @return 字节数组
     */
    public static byte[] readFileFromPath(String fileName) {
        byte[] bs = null;
        if (TextUtils.isEmpty(fileName)) {
            return bs;
        }
        return readFile(new File(fileName));
    }

    /**
     * 写入文件
     *
     * @param data 字节数组
     * @param file 文件
     */
    public static void writeFileBlocking(final byte[] data, final File file) {
        // Unlike writeFileToPath, an empty array passes this check and produces an empty file.
        if (data == null || file == null) {
            return;
        }

        // An existing file is deleted before the new one is created. Otherwise the parent
        // directories are created first so that createNewFile can succeed.
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }

        BufferedOutputStream fileOs = null;
        try {
            try {
                file.createNewFile();
                fileOs = new BufferedOutputStream(new FileOutputStream(file));
                fileOs.write(data, 0, data.length);
                fileOs.flush();
            } catch (Exception e) {
                LogUtil.logException(e);
                // Removes whatever was created, so a half-written file is not read back later as
                // valid cache.
                if (file.exists()) {
                    file.delete();
                }
            }
        } finally {
            if (fileOs != null) {
                try {
                    fileOs.close();
                } catch (Exception e) {
                    LogUtil.printException(e);
                }
            }
        }
    }
}
