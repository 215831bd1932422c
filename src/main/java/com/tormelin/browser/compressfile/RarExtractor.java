package com.tormelin.browser.compressfile;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads a RAR 4 archive: lists its file entries and extracts the ones stored without
 * compression. Packed entries can not be extracted here.
 */
public class RarExtractor extends CompressFileContents {
    private static final byte[] SIGNATURE = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00};
    private static final int METHOD_STORE = 0x30;

    private final RandomAccessFile file;
    private final ArrayList<long[]> entryData = new ArrayList<long[]>();

    public RarExtractor(String path) throws IOException {
        super(path);
        file = new RandomAccessFile(path, "r");
        try {
            readHeaders();
        } catch (IOException e) {
            file.close();
            throw e;
        }
    }

    private void readHeaders() throws IOException {
        byte[] sig = new byte[SIGNATURE.length];
        file.readFully(sig);
        for (int i = 0; i < sig.length; i++) {
            if (sig[i] != SIGNATURE[i]) {
                throw new IOException("not a RAR 4 archive: " + path);
            }
        }
        long pos = file.getFilePointer();
        long length = file.length();
        while (pos + 7 <= length) {
            file.seek(pos + 2);
            int type = file.readUnsignedByte();
            int flags = readShort();
            int headSize = readShort();
            if (headSize < 7) {
                break;
            }
            long addSize = 0;
            if (type != 0x74 && (flags & 0x8000) != 0) {
                addSize = readInt();
            }
            if (type == 0x74) {
                long packSize = readInt();
                file.skipBytes(4 + 1 + 4 + 4 + 1);
                int method = file.readUnsignedByte();
                int nameSize = readShort();
                file.skipBytes(4);
                if ((flags & 0x100) != 0) {
                    packSize |= readInt() << 32;
                    file.skipBytes(4);
                }
                byte[] name = new byte[nameSize];
                file.readFully(name);
                addSize = packSize;
                if ((flags & 0xe0) != 0xe0) {
                    entryNames.add(decodeName(name, (flags & 0x200) != 0));
                    entryData.add(new long[]{pos + headSize, packSize, method});
                }
            } else if (type == 0x7b) {
                break;
            }
            pos += headSize + addSize;
        }
    }

    private static String decodeName(byte[] name, boolean unicode) throws IOException {
        int end = name.length;
        if (unicode) {
            for (int i = 0; i < name.length; i++) {
                if (name[i] == 0) {
                    end = i;
                    break;
                }
            }
            if (end == name.length) {
                return new String(name, "UTF-8");
            }
        }
        return new String(name, 0, end, "GBK");
    }

    private int readShort() throws IOException {
        int lo = file.readUnsignedByte();
        return lo | (file.readUnsignedByte() << 8);
    }

    private long readInt() throws IOException {
        long lo = readShort();
        return lo | ((long) readShort() << 16);
    }

    /** Writes a stored entry to dest; false if there is no such entry or it is packed. */
    public boolean extractEntry(String name, String dest, boolean keepExisting) throws IOException {
        File out = new File(dest);
        if (keepExisting && out.exists()) {
            return true;
        }
        int index = entryNames.indexOf(name);
        if (index < 0) {
            index = entryNames.indexOf(name.replace('/', '\\'));
        }
        if (index < 0 || entryData.get(index)[2] != METHOD_STORE) {
            return false;
        }
        long[] data = entryData.get(index);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        OutputStream os = new FileOutputStream(out);
        try {
            file.seek(data[0]);
            byte[] buf = new byte[8192];
            long left = data[1];
            while (left > 0) {
                int n = file.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    return false;
                }
                os.write(buf, 0, n);
                left -= n;
            }
        } finally {
            os.close();
        }
        return true;
    }

    /** Where an entry of the archive is extracted for reading. */
    public static String buildTempPath(String rarPath, String entryName) {
        return StorageUtils.ensureStorageDir() + "/temp/" + new File(rarPath).getName() + "/"
                + entryName.replace('\\', '/');
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
