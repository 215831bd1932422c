/*
 * Loads the whole file into memory on open, decodes it, flattens web pages to text and records the
 * index of each newline in breaks. Reading advances a single int position through one offset
 * space. Offsets below the text length are text, and each line ends at its newline with a trailing
 * carriage return dropped. Offsets beyond the text fall into the added items in list order. close
 * drops the text and breaks but keeps the items, while release also empties them.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.changdulib.readfile.ChapterFileReader;
import com.tormelin.changdulib.readfile.ParagraphInfo;
import com.tormelin.changdulib.readfile.ParagraphItems;
import com.tormelin.changdulib.readfile.ReadFileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a chapter's text file (UTF-8, UTF-16 with BOM, else GBK) as paragraphs, one per line,
 * followed by the chapter's added items (pay panel, author's words, shop, ads). Positions are
 * character offsets into the text; each added item takes the length of its text after the end.
 */
public class ChapterTextReader extends ChapterFileReader implements ContentHolder {
    private final BookChapterInfo chapter;
    private final String filePath;
    private final long startPosition;
    /**
     * Null until open and again after close; readParagraph returns null while it is null.
     */
    private String text;
    /** Positions of the text's line breaks, in order. */
    private int[] breaks;
    private int position;
    private List<ParagraphItems.Item> items = new ArrayList<ParagraphItems.Item>();
    /**
     * Created on first request and kept for the reader's life.
     */
    private ParagraphItemCollector collector;

    public ChapterTextReader(BookChapterInfo chapter, String filePath, long startPosition) {
        this.chapter = chapter;
        this.filePath = filePath;
        this.startPosition = startPosition;
    }

    public ChapterTextReader(String filePath, long startPosition, String chapterUrl, String bookId, String bookName,
                             int chapterIndex, String chapterName) {
        this(new BookChapterInfo(filePath, bookId, bookName, chapterUrl, chapterIndex, chapterName), filePath, startPosition);
    }

    @Override
    public void open() throws IOException {
        if (text == null) {
            text = decode(readAll(new File(filePath)));
            // Web pages (.htm, .html, EPUB's .xhtml) are read as the text they show.
            if (filePath.toLowerCase().matches(".*\\.x?html?")) {
                text = android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim() + "\n";
            }
            // Clamped to [0, length], so a negative startPosition starts at 0. Because this runs
            // on every load, opening after close starts again from startPosition.
            position = (int) Math.min(Math.max(startPosition, 0), text.length());
            // Two passes: the first counts the newlines to size the array, the second fills it.
            // The indices come out ascending, which the binary search in getIndexOfOffset relies
            // on.
            int count = 0;
            for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
                count++;
            }
            breaks = new int[count];
            count = 0;
            for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
                breaks[count++] = i;
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length. The loop stops once it is full or read
            // returns no more.
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    static String decode(byte[] data) throws IOException {
        // A UTF-8 or UTF-16 byte-order mark chooses the charset and is left out of the text.
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            return new String(data, 3, data.length - 3, "UTF-8");
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return new String(data, 2, data.length - 2, "UTF-16LE");
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return new String(data, 2, data.length - 2, "UTF-16BE");
        }
        // The strict decoder reports malformed input instead of replacing it, so any invalid UTF-8
        // sequence sends the whole file to GBK.
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, "GBK");
        }
    }

    /** Loads the text if it is not loaded yet. */
    public void fillBuffer() throws IOException {
        open();
    }

    @Override
    public void close() {
        text = null;
        breaks = null;
    }

    public void release() {
        close();
        items = new ArrayList<ParagraphItems.Item>();
    }

    private int textLength() {
        return text == null ? 0 : text.length();
    }

    /** The text length plus the lengths of the added items. */
    public long getLength() {
        long length = textLength();
        for (ParagraphItems.Item item : items) {
            length += item.text.length();
        }
        return length;
    }

    @Override
    public long getEnd() {
        return getLength();
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void seek(long pos, boolean toLineStart) {
        // Clamped to [0, getLength()], so a position may land inside the added items.
        position = (int) Math.max(0, Math.min(pos, getLength()));
        if (toLineStart && position < textLength()) {
            // Goes back to the character after the previous newline. For text "ab\ncd\n", seek(4,
            // true) finds the newline at 2 and moves to 3. At position 0 the search finds nothing
            // and gives 0.
            position = text.lastIndexOf('\n', position - 1) + 1;
        }
    }

    /** Moves to the start of the line before the current one. */
    public void previousLine() {
        if (position > textLength()) {
            // Inside the items, this moves to the start of the item that holds the offset just
            // before the current position.
            int[] bounds = itemAt(position - 1);
            position = bounds[1];
            return;
        }
        if (position <= 0) {
            return;
        }
        // Starting at position - 2 skips the newline that ends the previous line. For "ab\ncd\n"
        // at 6, this finds the newline at 2 and moves to 3. At 3 it finds none and moves to 0.
        position = text.lastIndexOf('\n', position - 2) + 1;
    }

    /** The index of the added item holding pos and that item's start, for pos past the text. */
    private int[] itemAt(long pos) {
        int start = textLength();
        for (int i = 0; i < items.size(); i++) {
            int end = start + items.get(i).text.length();
            if (pos < end) {
                return new int[]{i, start};
            }
            start = end;
        }
        // An index of -1 means pos is at or past the end of all items.
        return new int[]{-1, start};
    }

    @Override
    public String readLine() {
        ParagraphInfo info = readParagraph();
        return info == null ? null : info.getContent();
    }

    /** The next paragraph's text, without moving on; null at the end. */
    public String readText() {
        int saved = position;
        String line = readLine();
        position = saved;
        return line;
    }

    @Override
    public ParagraphInfo readParagraph() {
        if (text == null || position >= getLength()) {
            return null;
        }
        ParagraphInfo info = new ParagraphInfo();
        int start = position;
        if (position < textLength()) {
            int end = text.indexOf('\n', position);
            end = end < 0 ? textLength() : end;
            String line = text.substring(position, end);
            // Drops the carriage return of CRLF line endings from the content. The offsets still
            // count it.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            info.setContent(line);
            // The line index is the number of newlines before the line's start.
            info.position = getIndexOfOffset(position);
            // Steps past the newline. A last line without one ends at the text length.
            position = end < textLength() ? end + 1 : textLength();
        } else {
            int[] bounds = itemAt(position);
            ParagraphItems.Item item = items.get(bounds[0]);
            info.setContent(item.text);
            info.type = item.type;
            info.data = item.data;
            // Items are numbered after the line index of the text's end, one per item in list
            // order.
            info.position = getIndexOfOffset(textLength()) + 1 + bounds[0];
            position = bounds[1] + item.text.length();
        }
        info.setStartPosition(start);
        info.setEndPosition(position);
        return info;
    }

    /** The number of line breaks before the offset. */
    @Override
    public int getIndexOfOffset(long offset) {
        if (breaks == null) {
            return 0;
        }
        // With breaks {2, 5}, offset 5 is found at index 1. Offset 3 gives -2, which turns into 1,
        // so both count one newline before them. The min keeps the int cast from overflowing.
        int index = Arrays.binarySearch(breaks, (int) Math.min(offset, Integer.MAX_VALUE));
        return index >= 0 ? index : -index - 1;
    }

    public ReadFileEntry getCurrentFile() {
        return new ReadFileEntry(filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    public ParagraphItemCollector getCollector() {
        if (collector == null) {
            collector = new ParagraphItemCollector(this);
        }
        return collector;
    }

    public void setParagraphItems(List<ParagraphItems.Item> items) {
        // Copies the list, so later changes to the caller's list do not reach the reader.
        this.items = new ArrayList<ParagraphItems.Item>(items);
    }

    @Override
    public BookChapterInfo getListener() {
        return chapter;
    }
}
