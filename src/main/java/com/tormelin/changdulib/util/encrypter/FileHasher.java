package com.tormelin.changdulib.util.encrypter;

import com.tormelin.changdulib.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 of file contents. */
public class FileHasher {
    private static final int BUFFER_SIZE = 8192;

    /** The lower-case hex MD5 of the file, null when it cannot be read. */
    public String hash(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return Encrypter.toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
