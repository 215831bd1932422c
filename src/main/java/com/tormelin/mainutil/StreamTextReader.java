/*
 * Reads a whole InputStream into memory and decodes it in the given charset, with a UTF-8
 * shortcut.
 */
package com.tormelin.mainutil;

import com.tormelin.changdulib.util.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTextReader {


    public static String readUtf8Stream(InputStream in) {
        return readStream(in, "UTF-8");
    }
    public static String readStream(InputStream in, String charsetName) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] temp = ByteArrayPool.getDefault().obtain(1024);

        try {
            int len;
            // Copies until end of stream through a pooled buffer. An IOException stops reading,
            // but the bytes read so far are still decoded.
            while ((len = in.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayPool.getDefault().recycle(temp);

        // An unsupported charset name is only printed, and the method then returns an empty
        // string.
        try {
            sb.append(bos.toString(charsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
