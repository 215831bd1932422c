package com.tormelin.zip;

import com.tormelin.changdulib.util.IoUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads single entries out of zip archives whose entry names use a given charset. */
public class ZipJNIInterface {
    /**
     * Extracts the entry of the zip to destPath (a file path, or a folder that gets the entry's name).
     * Returns false when the zip or entry cannot be read.
     */
    public static boolean UnZip(String zipPath, String entryName, String destPath, String charset) {
        ZipFile zip = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zip = new ZipFile(zipPath, charset);
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            File dest = new File(destPath);
            if (dest.isDirectory()) {
                dest = new File(dest, new File(entryName).getName());
            } else if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = zip.getInputStream(entry);
            out = new FileOutputStream(dest);
            out.write(IoUtil.readBytes(in));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
