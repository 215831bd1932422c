package com.tormelin.bookread.ndz;

import com.tormelin.changdulib.util.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** NDZ archives (zip packages of chapter files). */
public class NdzHelper {

    /**
     * 1 for a text chapter, 0 for another entry (it is extracted to /temp for the image reader),
     * -1 when the archive or entry cannot be read.
     */
    public static int getEntryType(String ndzPath, String entryName) {
        try (ZipFile zip = new ZipFile(ndzPath)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return -1;
            }
            String name = entryName.toLowerCase();
            if (name.endsWith(".txt") || name.endsWith(".htm") || name.endsWith(".html")) {
                return 1;
            }
            File out = new File(StoragePaths.toAbsolutePath("/temp/" + entryName));
            String tempRoot = new File(StoragePaths.toAbsolutePath("/temp/")).getCanonicalPath() + File.separator;
            if (!out.getCanonicalPath().startsWith(tempRoot)) {
                return -1;
            }
            out.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
