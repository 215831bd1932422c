/*
 * Reads a zip stream's entries one by one and resolves each to a canonical path under the target
 * folder. It creates folders for directory entries and writes file entries whole. The first
 * failure throws, and files already written stay in place.
 */
package com.tormelin.zip;

import com.tormelin.changdulib.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks zip archives. */
public class ZipUtil {
    /** Unpacks the zip stream into dir, creating folders as needed, and closes the stream. */
    public static void unzip(InputStream in, String dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            File root = new File(dir).getCanonicalFile();
            // The trailing separator keeps a sibling folder such as out2 from passing the prefix
            // check for a root named out.
            String prefix = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                // An entry such as ../x resolves outside root and stops the unpack with an
                // IOException. An entry that resolves to root itself is let through.
                if (!out.equals(root) && !out.getPath().startsWith(prefix)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // readBytes reads the current entry to its end and holds all of it in memory
                    // before the write.
                    os.write(IoUtil.readBytes(zip));
                } finally {
                    IoUtil.closeQuietly(os);
                }
            }
        } finally {
            // Closing the ZipInputStream also closes in.
            IoUtil.closeQuietly(zip);
        }
    }
}
