/*
 * Shared base for typesetters that measure text with an Android Paint and break it into lines;
 * subclasses supply wrapLine, and layout hands this instance to LayoutHelper. Character widths are
 * kept in a static byte array indexed by char value, so every instance shares it: the first
 * constructor that allows caching creates it, measureRange fills it, and clearTypeset or reset
 * empties it for all typesetters at once. Per-instance settings (line width, space width, line
 * gap, row limit, auto spacing) are held in fields read during measuring and layout. Static
 * helpers classify whitespace and punctuation and clean text before layout.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.setting.AppSettings;

import java.text.BreakIterator;

public abstract class TypesetBase implements Typesetter {

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_NONE = 0 - 1;
    public static final int STATE_ZERO = 0;
    /**
     * Sizes step by four: SMALL is 4, MEDIUM 8 and LARGE 12; LARGE is the default lineGap.
     */
    public static final int SIZE_SMALL = 0 + 4;
    public static final int SIZE_MEDIUM = SIZE_SMALL + 4;
    public static final int SIZE_LARGE = SIZE_MEDIUM + 4;
    public static int hashSeedR = 9853;
    public static int hashSeedS = hashSeedR + 102;
    public static int hashSeedT = 9900;
    public static int hashSeedU = hashSeedT + 9;
    public static int hashSeedV = 99011;
    public static final char ELLIPSIS = '\u2026';
    public static final char SPACE = ' ';
    public static final char DOUBLE_QUOTE = '"';
    /**
     * 12288 is U+3000, the full-width ideographic space, which isSpace and isWhitespace both
     * accept.
     */
    public static final char IDEOGRAPHIC_SPACE = 12288;
    public static final char APOSTROPHE = '\'';
    public static final char[] QUOTE_CHARS = {'\'', '"'};
    /** TypeSetItem flags: an ellipsis, a special inline object (picture) on its own line. */
    public static final int FLAG_ELLIPSIS = 1;
    public static final int FLAG_SPECIAL = 2;
    public static final int ELLIPSIS_FLAG = FLAG_ELLIPSIS;
    public static final int TYPE_ELLIPSIS = FLAG_ELLIPSIS;
    public static final int TYPE_IMAGE = FLAG_SPECIAL;
    /** Items that are laid out but not drawn, and blank items. */
    public static final int TYPE_SKIP = 3;
    public static final int TYPE_BLANK = 4;
    /** Position marks: a character that is skipped, one that stays on its line. */
    public static final int SKIP_MARK = -1;
    public static final int INLINE_MARK = -2;
    /** Encloses a special inline object in the text. */
    public static final char OBJECT_MARK = '\u001e';

    /** True if every character in [start, end) is whitespace. */
    public static boolean isBlankRange(StringBuffer text, int start, int end) {
        // Start is raised to 0 and the loop also stops at the buffer length, so out-of-range
        // bounds don't throw; an empty range returns true.
        for (int i = Math.max(start, 0); i < end && i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    protected boolean isSpaceSegment(StringBuffer text, TypeSetItem segment) {
        return isBlankRange(text, segment.start, segment.end);
    }

    protected boolean isSpaceAt(StringBuffer text, int start, int end) {
        return isBlankRange(text, start, end);
    }

    /** The first-line indent, counted in typeset chars: two. */
    protected int getIndentSetting() {
        return 2;
    }

    /** The text without its special inline objects (each enclosed by two OBJECT_MARKs). */
    public static StringBuffer stripBookMarks(StringBuffer text) {
        StringBuffer out = new StringBuffer(text.length());
        boolean inObject = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == OBJECT_MARK) {
                inObject = !inObject;
            } else if (!inObject) {
                out.append(c);
            }
        }
        return out;
    }

    // When set, the shared per-character width cache is bypassed.
    private boolean cacheDisabled = false;

    public void setLineGap(int i) {
        this.lineGap = i;
    }

    public void setAutoSpacing(boolean autoSpacing) {
        this.autoSpacing = autoSpacing;
    }

    public void setSpaceWidth(int i) {
        this.spaceWidth = i;
    }

    public void setRowLimit(int i) {
        this.rowLimit = i;
    }

    public void setLineWidth(int i) {
        this.lineWidth = i;
    }

    // Replaces the last characters with "..." and cuts off the rest of the buffer.
    protected StringBuffer truncateWithDots(StringBuffer stringbuffer, float af[], int i) {
        // Treats af as per-character x positions and needs i >= 2 (i >= 3 if it steps back),
        // af.length > i and a buffer longer than i.
        float dotWidth = paint.measureText(".");
        // If three dots starting at af[i-2] would pass the usable width (lineWidth minus the right
        // margin), the dots start one character earlier.
        if(af[i - 2] + 3F * dotWidth > lineWidth - ReaderMargins.rightMargin)
            i--;
        // Each dot sits one dot width after the previous one; af[i-2] stays as it was.
        af[i - 1] = af[i - 2] + dotWidth;
        af[i] = af[i - 1] + dotWidth;
        stringbuffer.setCharAt(i - 2, '.');
        stringbuffer.setCharAt(i - 1, '.');
        stringbuffer.setCharAt(i, '.');
        stringbuffer.delete(i + 1, stringbuffer.length());
        return stringbuffer;
    }

    public void setBreakIterators(BreakIterator charBreakIterator, BreakIterator backWordIterator) {
        characterIterator = charBreakIterator;
        lineIterator = backWordIterator;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public LineLayout layout(StringBuffer charBuffer, int offset) {
        // Uses indentFirstLine, which the constructor reads from a boolean resource.
        return layout(charBuffer, offset, indentFirstLine);
    }

    @Override
    public LineLayout layout(StringBuffer lStringBuffer, int i, boolean indent) {
        return LayoutHelper.layout(this, lStringBuffer, i, indent);
    }

    @Override
    public abstract LineLayout wrapLine(StringBuffer stringbuffer, int i,
            boolean flag, int j);

    @Override
    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    @Override
    public int getSpaceWidth() {
        return spaceWidth;
    }

    @Override
    public int getWidth() {
        return lineWidth;
    }

    public int getLineGap() {
        return lineGap;
    }

    protected int getLayoutMode() {
        // Values 1 and 2 pass through; any other setting value becomes 0.
        int ts = AppSettings.getInstance().getLayoutMode();
        if (ts == 2) {
            return 2;
        }
        if (ts == 1) {
            return 1;
        }
        return 0;

    }

    public int getRowLimit() {
        return rowLimit;
    }

    // Width by which a full-width punctuation char may be squeezed.
    protected final float getPunctuationSqueeze(char c) {
        // Full-width colon, comma, question and exclamation marks yield their width minus the
        // ASCII counterpart's; ideographic full stop and comma yield a third of their own width;
        // any other char yields 0. Example: if '，' measures 30 and ',' measures 10, the squeeze is
        // 20.
        char cc = 0;
        switch (c) {
        case 65306: // '\uFF1A'
            cc = ':';
            break;

        case 65292: // '\uFF0C'
            cc = ',';
            break;

        case 65311: // '\uFF1F'
            cc = '?';
            break;

        case 65281: // '\uFF01'
            cc = '!';
            break;

        case 12290: // '\u3002'
            cc = '\u3002';
            break;

        case 12289: // '\u3001'
            cc = '\u3001';
            break;
        }
        if (cc == '\u3002' || cc == '\u3001')
            return measureChar(c) / 3F;
        if (cc != 0)
            return measureChar(c) - measureChar(cc);
        else
            return 0.0F;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    protected float measureChar(char c) {
        return paint.measureText("" + c);
    }

    protected float measureRange(CharSequence charBuffer, int offset, int endOffset) {
        float width = 0;
        char key = 0;
        int charLength = endOffset - offset;
        // The cache is consulted only for one-char ranges; key stays 0 otherwise, which also
        // blocks storing below.
        if ((!cacheDisabled) && (charWidthCache != null) && (charLength == 1)) {
            key = charBuffer.charAt(offset);
            // Ideographs strictly between U+4E00 and U+9FBF all get one width, measured once from
            // a string resource and kept in a static int; a value below 1 means not yet measured.
            if (key > '\u4e00' && key < '\u9fbf') {
                if (cachedIdeographWidth < 1) {
                    cachedIdeographWidth = (int) paint
                            .measureText(ApplicationInit.appContext
                                    .getString(R.string.and_string));
                }
                width = cachedIdeographWidth;
            } else if (charWidthCache[key] != 0)
                width = charWidthCache[key] & 0xff;
        }
        // Falls back to Paint for multi-char ranges and for single chars not yet cached.
        if (width <= 0.001) {
            width = paint.measureText(charBuffer, offset, endOffset);
            if (key != 0) {
                // With a non-default typeface these full-width punctuation marks count as half
                // their measured width, and the halved value is what gets cached.
                if (!defaultTypeface && (key == '\u3002' || key == '\u3001' || key == '\uff0c'
                        || key == '\uff01' || key == '\uff1f' || key == '\uff1a'))
                    width /= 2.0F;
                if (!cacheDisabled && (charWidthCache != null))
                    charWidthCache[key] = (byte) width;
            }
        }

        // Without autoSpacing a fixed amount of spacing is added at spaces.
        if (!autoSpacing && isSpace(charBuffer, offset, endOffset))
            width += spaceWidth;
        return width;
    }

    /**
     * Only the full-width '！', '，', '：' and '？' map to '!', ',', ':' and '?'; ideographic '。' and
     * '、' are returned unchanged.
     */
    public static char toHalfWidthPunctuation(char c) {
        switch (c) {
        case 65281: // '\uFF01'
            return 33;

        case 65292: // '\uFF0C'
            return 44;

        case 65306: // '\uFF1A'
            return 58;

        case 65311: // '\uFF1F'
            return 63;

        default:
            return c;
        }
    }

    private static final int CACHE_SIZE = 65536;
    /**
     * Static and sized to cover every char value, so one entry per char is shared by all
     * instances.
     */
    protected static byte charWidthCache[] = null;
    public static int cachedIdeographWidth = 0;
    protected BreakIterator characterIterator;
    protected Paint paint = null;
    /**
     * Set in the constructor by reference comparison of the paint's typeface with
     * Typeface.DEFAULT.
     */
    boolean defaultTypeface;
    protected int lineWidth;
    protected int spaceWidth;
    protected int lineGap = SIZE_LARGE;
    protected BreakIterator lineIterator;
    protected boolean autoSpacing;
    /**
     * -1 is the default until setRowLimit is called.
     */
    protected int rowLimit = -1;

    protected float measureString(String s) {
        return paint.measureText(s);
    }

    /**
     * Does nothing if no instance ever created the cache.
     */
    public static void clearTypeset() {
        if (charWidthCache != null) {
            LogUtil.debug("clearTypeset()...");
            for (int i = 0; i < charWidthCache.length; i++)
                charWidthCache[i] = 0;
            // Entries 0 and U+FEFF get width 1, so measureRange returns 1 for them without asking
            // Paint; the ideograph width is also reset so it is measured again.
            charWidthCache[0] = 1;
            charWidthCache['\uFEFF'] = 1;
            cachedIdeographWidth = 0;
        }
    }

    /**
     * True for '{', both parentheses forms, '«', '‘', '[', '《', '「' and '“'; the colon forms and
     * '、' are listed only to return false, same as the default.
     */
    protected final boolean isOpeningPunctuation(char key) {
        switch (key) {
        case '{':
            return true;

        case '(':
        case 65288:
            return true;

        case 171:
            return true;

        case 8216:
            return true;

        case '[':
            return true;

        case 12298:
            return true;

        case 12300:
            return true;

        case '\uFF1A':
            return false;

        case ':':
            return false;

        case '\u3001':
            return false;

        case '\u201C':
            return true;
        }
        return false;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    /**
     * Covers NBSP, space, tab, U+2002 to U+200D, ideographic space and U+202F; newline and
     * carriage return are not whitespace here.
     */
    public static final boolean isWhitespace(char c) {
        return c == '\u00A0' || c == ' ' || c == '\t' || c >= '\u2002' && c <= '\u200D'
                || c == IDEOGRAPHIC_SPACE || c == '\u202F';
    }

    public boolean isAutoSpacing() {
        return autoSpacing;
    }

    /**
     * True for ASCII and full-width closing brackets, commas, colons, semicolons, '?', '!', '.',
     * '%', '»', '》', '」', the closing quotes and '、' and '。'.
     */
    protected final boolean isClosingPunctuation(char key) {
        switch (key) {
        case '%':
            return true;

        case ',':
            return true;

        case ')':
            return true;

        case '}':
            return true;

        case 187:
            return true;

        case 65292:
            return true;

        case 65289:
            return true;

        case 12289:
            return true;

        case 12290:
            return true;

        case 12301:
            return true;

        case 12299:
            return true;

        case 8221:
            return true;

        case 8217:
            return true;

        case 65281:
            return true;

        case 65306:
            return true;

        case 65307:
            return true;

        case 65311:
            return true;

        case ';':
            return true;

        case ':':
            return true;

        case '.':
            return true;

        case '?':
            return true;

        case '!':
            return true;

        case ']':
            return true;
        }
        return false;
    }

    public void reset() {
        // Clears the static cache, so it affects every typesetter, not just this one.
        clearTypeset();
    }

    public TypesetBase(Paint paint, int lineWidth, int spaceWidth) {
        this(paint, lineWidth, spaceWidth, false);
    }

    public TypesetBase(Paint paint, int lineWidth, int spaceWidth,
            boolean cacheDisabled) {
        defaultTypeface = false;
        this.spaceWidth = spaceWidth;
        this.lineWidth = lineWidth;
        this.paint = paint;
        this.cacheDisabled = cacheDisabled;

        // The array is created only when this instance wants caching and none exists yet; an
        // instance built with caching off and later switched on may still find it null, which
        // measureRange checks.
        if ((!cacheDisabled) && (charWidthCache == null))
            charWidthCache = new byte[CACHE_SIZE];

        indentFirstLine = ResourceUtil.getBoolean(R.bool.should_indent_first_line);

        defaultTypeface = paint.getTypeface() == Typeface.DEFAULT;
    }

    boolean indentFirstLine;

    /**
     * True only for a one-char range with non-negative bounds whose char is an ASCII or
     * ideographic space.
     */
    public static boolean isSpace(CharSequence cs, int spos, int epos) {
        boolean space = epos - spos == 1;
        space = space && spos >= 0 && epos >= 0;
        space = space && (cs.charAt(spos) == SPACE || cs.charAt(spos) == IDEOGRAPHIC_SPACE);
        return space;
    }

    public static boolean isSpaceItem(StringBuffer charBuffer, TypeSetItem typeSetItem) {
        // A null item counts as not a space.
        return typeSetItem == null ? false : isSpace(charBuffer, typeSetItem.start, typeSetItem.end);
    }

    public static StringBuffer stripTitle(StringBuffer charBuffer) {
        // Trims the title and removes 《》【】“” wherever they occur; full-width parentheses are
        // removed only when the trimmed title starts with '（'.
        String c = charBuffer.toString().trim().replace("《", "").replace("》", "").replace("【", "").replace("】", "").replace("“", "").replace("”", "");
        if(c.startsWith("（")) {
            c = c.replace("（", "").replace("）", "");
        }
        // Titles of at most one char get two spaces appended, so "" becomes two spaces and "A"
        // becomes "A" plus two spaces.
        if(c.length() <= 1){
            c = c + "  "; // pad very short titles
        }
        StringBuffer cb = new StringBuffer(c);
        return cb;
    }

    public static final boolean isBlank(CharSequence cs, int spos, int epos) {
        int len_s = epos - spos;
        // Only ranges of length 0 or 1 can be blank; a zero-length range still tests the char at
        // spos.
        return len_s < 0 || len_s > 1 ? false : isWhitespace(cs.charAt(spos));
    }
}
