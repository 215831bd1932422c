/*
 * Builds and describes one laid-out piece of a chapter. The static factory reads one paragraph
 * from a chapter reader and picks a subclass from the lock text and the paragraph type. It then
 * records the paragraph's file offsets, content index and chapter callback on the new page.
 * Subclasses supply line geometry, drawing and hit testing through the abstract methods. Instances
 * ask their ViewCallback for redraws. Two static text helpers serve layout and selection: one
 * finds a sentence range, the other allocates the line-break array.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.readfile.ChapterComments.Comment;
import com.tormelin.bookread.text.textpanel.LineLayout;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TypeSetItem;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.bookread.text.textpanel.ViewCallback;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.readfile.ChapterFileReader;
import com.tormelin.changdulib.readfile.PagedFileReader;
import com.tormelin.changdulib.readfile.ContentIndex;
import com.tormelin.changdulib.readfile.ParagraphInfo;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.PoolManager;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BookPage {
    /**
     * Cache of the note icon shared by every page; the weak reference lets the garbage collector
     * free the bitmap, and getNoteBitmap reloads it when that happens.
     */
    public static WeakReference<Bitmap> noteBitmap;

    /**
     * Returns the inclusive {start, end} indexes of the sentence around offset. Example with
     * "Hello there. How are you? Fine." and offset 15: the last ". " before it ends at 12, so
     * start is 13, and the first "?" from 15 is at 24, giving {13, 24}, the text "How are you?".
     */
    public static int[] findSentenceRange(int offset, StringBuffer sb, boolean detailed) {
        int start = 0;
        int end = 0;
        int min;
        // After the loop, min is the index of the first character that is not one of the three
        // padding code points tested, or sb.length() when the buffer holds only padding.
        for (min = 0;
             min < sb.length() && (sb.charAt(min) == 65279 || sb.charAt(min) == ' ' || sb
                     .charAt(min) == 12288); min++) {
        }
        int[] result;
        // A buffer of 14 characters or fewer is returned whole, from min to its last index, with
        // no delimiter search; an empty buffer gives {0, -1}.
        if (sb.length() <= 14) {
            end = sb.length() - 1;
            start = min;
            result = new int[]{start, end};
            if (result[0] == -1) {
                result[0] = 0;
            }
        } else {
            start = min;
            result = new int[]{start, end};

            String[] delimiters = new String[]{". ", "\u3002", "\u3002\"", "\u3002\u201D", "!",
                    "!\"", "!\u201D", "\uFF01", "\uFF01\"", "\uFF01\u201D", "?", "?\"", "?\u201D",
                    "\uFF1F", "\uFF1F\u201D", "\uFF1F\"", ";", "\uFF1B", "..."};
            // The detailed set adds commas and line breaks, so it yields clause-sized ranges
            // instead of whole sentences.
            if (detailed) {
                delimiters = new String[]{", ", "\uFF0C", "\uFF0C ", "\n", "\r", ". ", "\u3002",
                        "\u3002\"", "\u3002\u201D", "!", "!\"", "!\u201D", "\uFF01", "\uFF01\"",
                        "\uFF01\u201D", "?", "?\"", "?\u201D", "\uFF1F", "\uFF1F\u201D", "\uFF1F\"",
                        ";", "\uFF1B", "..."};
            }

            // Each delimiter is searched for starting at or before offset - 1, and the start moves
            // just past the latest match. The start never falls below min, and the search is
            // skipped entirely when offset is 1 or less.
            for (int i = 0; offset > 1 && i < delimiters.length; i++) {
                int index = sb.lastIndexOf(delimiters[i], offset - 1);
                if (index != -1 && index + delimiters[i].length() >= result[0]) {
                    result[0] = index + delimiters[i].length();
                }
            }

            // The end defaults to the last index. A match at or before the current end moves the
            // end to that match's final character, so a two-character form found at the same index
            // as its one-character form takes the end one position further.
            result[1] = sb.length() - 1;
            for (int i = 0; i < delimiters.length; i++) {
                int index = sb.indexOf(delimiters[i], offset);
                if (index != -1 && index <= result[1]) {
                    result[1] = index + delimiters[i].length() - 1;
                }
            }
        }
        // the range never ends on a line break
        while (result[1] > 0 && (sb.charAt(result[1]) == '\r' || sb.charAt(result[1]) == '\n')) {
            result[1]--;
        }
        return result;
    }

    /**
     * Returns an array filled with -1 to hold line-break indexes. Given an old array, its length
     * is doubled; otherwise the length is estimated from text size and margins. Example: 100
     * characters, text size 20 and margins of 10 and 10 give 100/5 + 100/4 + 2 = 47.
     */
    public static int[] createPositionArray(StringBuffer sb, int[] outDatedArray) {
        int maxlen = 0;
        if (outDatedArray != null) {
            maxlen = outDatedArray.length * 2;
        } else {
            // rough estimate of the number of lines the buffer needs
            if (AppSettings.getInstance().getTextSize() > 30) {
                maxlen += sb.length() / 3 + 5;
            } else {
                maxlen += sb.length() / 5;
            }

            int totalMargin = 80 - (AppSettings.getInstance().getLeftMargin() + AppSettings.getInstance().getRightMargin());
            if (totalMargin > 30) {
                maxlen += sb.length() / 4;
            }
            maxlen += 2;

            // The estimate is capped at the buffer length, so an empty buffer gets a zero-length
            // array.
            if (maxlen > sb.length()) {
                maxlen = sb.length();
            }
        }

        // -1 marks a slot with no break recorded; TextLayoutUtil.layoutLine returns at once when
        // it reads a negative entry.
        int[] lineBreaks = new int[maxlen];
        int i = 0;
        int len = lineBreaks.length;
        for (; i < len; i++) {
            lineBreaks[i] = -1;
        }

        return lineBreaks;
    }

    /**
     * Same as createPageSafely with a null Context, so view-based subclasses get no context.
     */
    private static BookPage createPageSimple(PagedFileReader reader,
                                             TypesetBase typeset,
                                             AppSettings settings,
                                             String filepath,
                                             String encode,
                                             int paddingTop,
                                             long startOffset) {
        return createPageSafely(reader, typeset, settings, filepath, encode, paddingTop, startOffset, null);
    }

    /**
     * Returns null rather than throwing. Any Throwable from buildPage, including an IOException or
     * a failed cast, is logged, and it is also written to the file log in debug builds.
     */
    public static BookPage createPageSafely(PagedFileReader reader,
                                            TypesetBase typeset,
                                            AppSettings settings,
                                            String filepath,
                                            String encode,
                                            int paddingTop,
                                            long startOffset,
                                            Context context) {
        BookPage page = null;

        try {
            page = buildPage(reader, typeset, settings, filepath, encode, paddingTop, startOffset, context);
        } catch (Throwable e) {
            if (AppConfig.DEBUG) {
                FileLogger.logException(e);
            }
            LogUtil.d(e);
        }

        return page;

    }

    /**
     * Consumes exactly one paragraph from the reader and wraps it in a page. It returns null for a
     * null reader, a null paragraph or empty content.
     */
    private static BookPage buildPage(PagedFileReader reader,
                                      TypesetBase typeset,
                                      AppSettings settings,
                                      String filepath,
                                      String encode,
                                      int paddingTop,
                                      long startOffset,
                                      Context context) throws IOException {
        if (reader == null) {
            return null;
        }

        // The position is taken before the read, so the start and end offsets set below bracket
        // exactly the bytes this paragraph consumed.
        long readStart = reader.getPosition();
        // A reader that is not a ChapterFileReader throws ClassCastException here, which
        // createPageSafely turns into a null result.
        ChapterFileReader chapterReader = (ChapterFileReader) reader;
        StringBuffer sb = null;
        ParagraphInfo info = chapterReader.readParagraph();
        if (info != null && !TextUtils.isEmpty(info.getContent())) {
            sb = new StringBuffer(info.getContent());
        }

        BookPage result;

        if (sb == null) {
            result = null;
        } else {
            boolean lockedPage = false;
            // The lock check runs only for a paragraph at position 0 with non-blank text; there it
            // looks for the chapter lock string resource inside the content.
            if (info.position == 0 && !TextUtils.isEmpty(sb.toString().trim())) {
                lockedPage = info.getContent().contains(ApplicationInit.appContext.getString(R.string.chapter_lock_text_1));
            }

            if (lockedPage) {
                result = new ChapterLockParagraph(sb, typeset, paddingTop);
            } else {
                // Each listed type casts info.data to the payload class its page needs, so a
                // mismatched payload throws. Types 2, 5 and any other value fall through to a
                // plain text page.
                switch (info.type) {
                    case 0:
                        result = new ChapterSplitParagraph(context, sb, (ParagraphInfo.ChapterSplitInfo) info.data, typeset);
                        break;
                    case 1:
                        result = new ChapterAdParagraph(context, sb, (ParagraphInfo.ChapterAdInfo) info.data, typeset);
                        break;
                    case 3:
                        result = new BitmapPageItem(sb, typeset);
                        break;
                    case 4:
                        result = new ChapterCommentParagraph(context, sb, typeset);
                        break;
                    case 6:
                        result =
                                new ShopActiveParagraph(context, sb,
                                        (ProtocolData.Response_30010_ShopGoodsInfo) info.data, typeset);
                        break;
                    case 7:
                        result =
                                new ChapterAdPanel(context, sb, (ChapterAdPanel.AdData) info.data, typeset);
                        break;
                    default:
                        result =
                                new ChapterTextPage(sb, typeset, settings, filepath, encode, paddingTop);
                        // The text page's offset is the character index of the paragraph's
                        // midpoint. For example, a read from 1000 to 1400 looks up position 1200.
                        long val = (reader.getPosition() + readStart) / 2;
                        result.offset = chapterReader.getIndexOfOffset(val);
                        break;
                }
            }

            // Every non-null result, locked or not, gets the same offsets, content index and
            // paragraph info.
            result.setStartOffset(readStart);
            result.setEndOffset(reader.getPosition());
            result.setContentInfo(new ContentIndex(sb, readStart, reader.getPosition()));
            result.setParagraphInfo(info);

            // The callback must be set before the lock notification below, because that call
            // receives it.
            if (reader instanceof ContentHolder) {
                result.callback = ((ContentHolder) reader).getListener();
            }
            if (lockedPage) {
                BookReadReceiver.onLockedChapter(result.callback);
            }
        }

        return result;
    }

    /**
     * Clones a page by its runtime type. The first matching instanceof picks the copy constructor,
     * so a subclass has to be tested before any listed ancestor. A type not matched returns null.
     */
    public static BookPage copyPage(BookPage original) {
        BookPage result = null;

        if (original instanceof BitmapPageItem) {
            result = new BitmapPageItem((BitmapPageItem) original);
        } else if (original instanceof ChapterLockParagraph) {
            result = new ChapterLockParagraph((ChapterLockParagraph) original);
        } else if (original instanceof TextParagraph) {
            result = new TextParagraph((TextParagraph) original);
        } else if (original instanceof ChapterSplitParagraph) {
            result = new ChapterSplitParagraph((ChapterSplitParagraph) original);
        } else if (original instanceof ChapterAdParagraph) {
            result = new ChapterAdParagraph((ChapterAdParagraph) original);
        } else if (original instanceof ChapterCommentParagraph) {
            result = new ChapterCommentParagraph((ChapterCommentParagraph) original);
        } else if (original instanceof ShopActiveParagraph) {
            result = new ShopActiveParagraph((ShopActiveParagraph) original);
        } else if (original instanceof ChapterAdPanel) {
            result = new ChapterAdPanel((ChapterAdPanel) original);
        } else if (original instanceof ChapterTextPage) {
            result = new ChapterTextPage((ChapterTextPage) original);
        }

        return result;
    }

    /**
     * Builds a standalone text page that is not backed by a file. Its paragraph info has type 3,
     * zero positions and trimmed content, and its start and end offsets are both 0.
     */
    public static BookPage createPlainPage(StringBuffer sb, TypesetBase typeset) {
        ParagraphInfo info = new ParagraphInfo();
        info.setType(3);
        info.setStartPosition(0);
        info.setEndPosition(0);
        info.setContent(sb.toString().trim());
        BookPage result = new SimpleTextParagraph(sb, typeset);
        result.setStartOffset(0);
        result.setEndOffset(0);
        result.setParagraphInfo(info);
        return result;
    }

    /**
     * Trims surrounding whitespace only when the text has no 0x1E character; text containing one
     * is returned untouched.
     */
    public static String trimRecordSeparator(String text) {
        int rsIndex = -1;
        for (int i = 0, len = text.length(); i < len; i++) {
            if (text.charAt(i) == 0x001E) {
                rsIndex = i;
                break;
            }
        }
        if (rsIndex == -1) {
            text = text.trim();
        }

        return text;
    }

    @MainThread
    public void attachView(ViewGroup parent) {

    }

    public void onDetachView() {

    }

    public void recycle() {

    }

    public abstract void setParagraphInfo(ParagraphInfo info);

    protected ViewCallback pageListener;
    protected BookChapterInfo callback;

    public abstract StringBuffer getBuffer();

    public abstract int getLineStartIndex(int lineIndex);

    public abstract int getLineEndIndex(int lineIndex);

    public abstract float getPageHeight();

    public abstract ParagraphInfo getParagraphInfo();

    public abstract void setTitle(String title);

    public abstract long getStartOffset();

    public abstract long getTotalLength();

    public abstract long getLineEndOffset(int lineIndex);

    public abstract int getLineCount();

    public abstract int getLastLine();

    public abstract int getFirstLine();

    public abstract int getCharCount();

    public float getLineOffsetX(int lineIndex, float limit) {
        return 0;
    }

    public abstract float getLineWidth(int lineIndex);

    public abstract void setStartOffset(long value);

    public abstract void setEndOffset(long value);

    public abstract void setCurrentLine(int line);

    /**
     * Returns 2 in any page mode other than 1. In mode 1 it returns -1 when the page is at its
     * start, else 0.
     */
    public final int getPageStartOffset() {
        if (AppSettings.getInstance().getPageMode() != 1) {
            return 2;
        }
        return isAtStart() ? -1 : 0;
    }

    /**
     * Returns 2 in any page mode other than 1. In mode 1 it returns 1 when the page is at its end,
     * else 0.
     */
    public final int getPageEndOffset() {
        if (AppSettings.getInstance().getPageMode() != 1) {
            return 2;
        }
        return isAtEnd() ? 1 : 0;
    }

    public abstract boolean hasContent();


    protected abstract boolean isAtStart();

    protected abstract boolean isAtEnd();

    public void release() {

    }

    public abstract String getTextAt(float x, float y);

    public abstract int getLineIndexFor(int offset);

    public abstract boolean isLastPage();

    /**
     * Margins are stored in dp in the settings and converted to rounded pixels on each call, so a
     * settings change applies at once.
     */
    protected int getLeftMargin() {
        return AppUtil.dpToPxRounded(AppSettings.getInstance().getLeftMargin());
    }

    protected int getRightMargin() {
        return AppUtil.dpToPxRounded(AppSettings.getInstance().getRightMargin());
    }

    public abstract void onLayoutChanged();

    public void requestRedraw() {
        dispatchRedraw(true);
    }

    /**
     * Reloads the drawable only when the cache is empty or has been collected, then stores the new
     * bitmap for all pages.
     */
    protected final Bitmap getNoteBitmap() {
        Bitmap bmpNote;
        if (null == noteBitmap || null == noteBitmap.get()) {
            bmpNote = ApplicationInit.loadBitmapResource(R.drawable.note_gray);
            noteBitmap = new WeakReference<Bitmap>(bmpNote);
        } else {
            bmpNote = noteBitmap.get();
        }

        return bmpNote;
    }

    /**
     * The flag is passed on to pageListener.onVisibilityChanged; without a listener nothing
     * happens.
     */
    public void dispatchRedraw(boolean redraw) {

        if (pageListener != null) {
            pageListener.onVisibilityChanged(redraw);
        }
    }

    /**
     * Returns a layout's line items to the TypeSetItem pool on a background executor.
     */
    protected void releaseEntries(final LineLayout layout) {
        if (layout == null) {
            return;
        }
        final List<TypeSetItem> lines = layout.lines;
        // The layout drops its list before the items go back to the pool, so it cannot keep
        // reading items that other layouts may reuse.
        layout.lines = null;

        // the line items go back to their pool off the calling thread
        if (lines != null && lines.size() > 0) {
            ThreadPools.EXECUTOR.execute(new Runnable() {

                @Override
                public void run() {
                    PoolManager.getPool(TypeSetItem.class).releaseAll(lines);
                }

            });
        }

    }

    public BookChapterInfo getCallback() {
        return callback;
    }

    public int getLineHeightAt(int lineIndex, float x) {
        return 0;
    }

    public void setPageListener(ViewCallback l) {
        this.pageListener = l;
    }

    public abstract int getCharIndex(int offset);

    public abstract float drawLine(PageLayout layout, Paint paint,
                                   float left, int lineIndex, boolean lastLine);

    public abstract float measureLine(int lineIndex, float limit);

    public abstract float getLineX(int lineIndex);

    public abstract float measureLineEnd(PageLayout layout, Paint paint, float left,
                                         boolean fromRight, int lineIndex,
                                         boolean calcWord);

    public void onPageScrolled(PageLayout.ParaInfo info, float y) {

    }

    public abstract void setNeedsRedraw(boolean needsRedraw);

    public abstract float getTop();

    public abstract int[] getLineBreaks(int offset);

    public void drawOverlay(PageLayout layout, Canvas canvas,
                            Paint paint, Comment comment) {

    }

    public abstract boolean isSelectable(int index);

    public abstract String getLineText(int lineIndex);

    public TypeSetItem getLineInfo(int lineNum) {
        return null;
    }

    public abstract int getParagraphIndex(int charIndex);

    public abstract long getLineOffset(int lineNum, boolean wordSelected);

    /**
     * Default current line is the first line; subclasses that track scrolling override it.
     */
    public int getCurrentLine() {
        return getFirstLine();
    }

    public int getLineForChar(int charIdx) {
        return getLineIndexFor(charIdx);
    }

    /** The page's text with the file offset of each character, where the page keeps one. */
    public ContentIndex getPageState() {
        return null;
    }

    public void setContentInfo(ContentIndex indexer) {
    }

    /** The file offset where the line starts. */
    public long getLineStartOffset(int lineNum) {
        return getLineOffset(lineNum, false);
    }

    public abstract String getTitle();

    public abstract int findLineAt(int measuredHeight, float y);


    public abstract boolean isInitialized();

    public boolean isScrollable() {
        return false;
    }

    public boolean isOverlay() {
        return false;
    }

    public String getTextRange(long offset1, long offset2) {
        return null;
    }

    public abstract boolean isLineVisible(int lineNum);

    public int findPositionByOffset(long range) {
        return -1;
    }

    protected BookPage() {

    }

    /**
     * Copies only the listener, the chapter callback and offset; each subclass copy constructor
     * copies its own content and positions.
     */
    protected BookPage(BookPage source) {
        this.pageListener = source.pageListener;
        this.callback = source.callback;
        this.offset = source.offset;
    }

    /**
     * -1 until buildPage sets it, which happens only for plain text pages, to the character index
     * of the paragraph midpoint.
     */
    public int offset = -1;
}
