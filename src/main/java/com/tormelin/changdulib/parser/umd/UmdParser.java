/*
 * Opens the file, checks a four-byte little-endian magic number, then walks a run of records. '#'
 * records carry an id and a small payload; '$' blocks carry a larger payload whose meaning comes
 * from the id of the '#' record before them. Fields and lists fill as records are read, and
 * reading stops at record id 0x000c, an unknown tag or the end of the file. The getters return the
 * internal lists, not copies.
 */
package com.tormelin.changdulib.parser.umd;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the head of a UMD book: its kind (1 text, 2 pictures), title, author, chapter titles and
 * chapter offsets into the text. A file that is not UMD gives kind 0 and no chapters.
 */
public class UmdParser {
    private static final int MAGIC = 0xde9a9b89;

    /**
     * This stays 0 when the magic does not match or no record with id 1 is read.
     */
    private int formatVersion;
    private String title;
    private String author;
    private final List<String> chapterTitles = new ArrayList<String>();
    private final List<Long> chapterOffsets = new ArrayList<Long>();

    public UmdParser(String path) {
        try {
            DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(path)));
            try {
                // Any other first four bytes leave every field empty.
                if (readIntLE(in) == MAGIC) {
                    parse(in);
                }
            } finally {
                in.close();
            }
        } catch (IOException ignored) {
            // A cut file keeps what was read before the cut.
        }
    }

    private void parse(DataInputStream in) throws IOException {
        // This holds the id of the last '#' record, which tells the next '$' block what its
        // payload holds.
        int lastId = 0;
        while (true) {
            int tag;
            try {
                tag = in.readUnsignedByte();
            } catch (EOFException e) {
                return;
            }
            if (tag == '#') {
                int id = readShortLE(in);
                in.readUnsignedByte();
                // The length byte counts the whole record, including its five header bytes (tag,
                // two id bytes, one skipped byte, length). So 9 means 4 payload bytes, and a value
                // below 5 gives an empty payload.
                int length = in.readUnsignedByte() - 5;
                byte[] data = new byte[Math.max(length, 0)];
                in.readFully(data);
                if (id == 0x0001 && data.length > 0) {
                    // The value is stored as a signed byte.
                    formatVersion = data[0];
                } else if (id == 0x0002) {
                    title = utf16(data, 0, data.length);
                } else if (id == 0x0003) {
                    author = utf16(data, 0, data.length);
                } else if (id == 0x000c) {
                    // Record id 0x000c ends the head, and nothing after it is read.
                    return;
                }
                lastId = id;
            } else if (tag == '$') {
                in.skipBytes(4);
                // The length counts the nine header bytes (tag, four skipped bytes, length), so 13
                // means 4 payload bytes.
                int length = readIntLE(in) - 9;
                byte[] data = new byte[Math.max(length, 0)];
                in.readFully(data);
                if (lastId == 0x0083) {
                    // Each four bytes form one little-endian offset, widened without sign; a
                    // trailing partial group is ignored.
                    for (int i = 0; i + 4 <= data.length; i += 4) {
                        chapterOffsets.add((long) intLE(data, i) & 0xffffffffL);
                    }
                } else if (lastId == 0x0084) {
                    for (int i = 0; i < data.length; ) {
                        // Each title is a length byte followed by that many UTF-16LE bytes, so 04
                        // 61 00 62 00 gives "ab". A length past the end is cut to the bytes left.
                        int len = data[i] & 0xff;
                        chapterTitles.add(utf16(data, i + 1, Math.min(len, data.length - i - 1)));
                        i += 1 + len;
                    }
                }
            } else {
                return;
            }
        }
    }

    private static String utf16(byte[] data, int offset, int length) throws IOException {
        return new String(data, offset, length, "UTF-16LE");
    }

    private static int intLE(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    private static int readShortLE(InputStream in) throws IOException {
        int lo = in.read();
        int hi = in.read();
        // If the first byte hit the end, the second does too, so checking hi alone catches both.
        if (hi < 0) {
            throw new EOFException();
        }
        return lo | hi << 8;
    }

    private static int readIntLE(InputStream in) throws IOException {
        // The low 16 bits are read first, and the high half shifts into the sign bit, so the
        // result equals the signed int of the four bytes.
        return readShortLE(in) | readShortLE(in) << 16;
    }

    /** 1 for a text book, 2 for a picture book, 0 if the file is not UMD. */
    public int getFormatVersion() {
        return formatVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public List<String> getChapterTitles() {
        // This returns the live list, so a caller's changes show in the parser.
        return chapterTitles;
    }

    /** Each chapter's start, in bytes of the book's UTF-16 text. */
    public List<Long> getChapterOffsets() {
        return chapterOffsets;
    }
}
