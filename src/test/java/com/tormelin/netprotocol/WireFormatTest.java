/*
 * Builds wire-format bytes by hand with DataOutputStream and feeds them to NetReader, the protocol
 * parsers and NdDataParser. A string is a 4-byte length (-1 for null) followed by UTF-8 bytes. A
 * nested record is a length-prefixed frame, so the parser can skip unread fields and stay in step.
 * The tests cover null strings and arrays, extra trailing fields in a frame, a body that ends
 * early, and caching tied to the result state and the server's span.
 */
package com.tormelin.netprotocol;

import com.tormelin.common.data.NdDataParser;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The edges of the wire format as NetReader and the in-tree parsers read it. */
public class WireFormatTest {
    /**
     * Lets a lambda write bytes while throwing IOException, which the standard functional
     * interfaces don't allow.
     */
    interface Body {
        void write(DataOutputStream o) throws IOException;
    }

    /**
     * Runs body against an in-memory stream and returns what it wrote; frames are built by nesting
     * these calls.
     */
    private static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        body.write(new DataOutputStream(buf));
        return buf.toByteArray();
    }

    private static void str(DataOutputStream o, String s) throws IOException {
        // null is written as length -1 with no bytes after it, and "" as length 0.
        byte[] b = s == null ? null : s.getBytes(StandardCharsets.UTF_8);
        o.writeInt(b == null ? -1 : b.length);
        o.write(b == null ? new byte[0] : b);
    }

    /**
     * The length prefix counts only the frame's bytes, not the 4 prefix bytes.
     */
    private static void frame(DataOutputStream o, byte[] b) throws IOException {
        o.writeInt(b.length);
        o.write(b);
    }

    /** A response head: resultState, errMsg, nextUpdateTimeSpan. */
    private static void head(DataOutputStream o, int state, int span) throws IOException {
        o.writeInt(state);
        str(o, "");
        // The span is read in seconds: the last test writes 30 and gets 30000 ms back from
        // getTimestamp.
        o.writeInt(span);
    }

    /** One ShelfAdInfo frame: a null string, an array of ads (count, or -1 for null), then the flag. */
    private static byte[] shelfAd(int ads) throws IOException {
        return bytes(o -> frame(o, bytes(f -> {
            // The test reads this third int back as positionIndex 2.
            f.writeInt(7);
            f.writeInt(3);
            f.writeInt(2);
            str(f, null);
            f.writeInt(ads);
            for (int i = 0; i < ads; i++) {
                String unit = "unit" + i;
                // each ad frame holds one field more than this client reads
                frame(f, bytes(a -> {
                    a.writeInt(1);
                    a.writeInt(2);
                    str(a, unit);
                    // The parser has to skip this 99 by the frame length; otherwise the next ad
                    // frame, and the flag byte after it, would be read from the wrong offset.
                    a.writeInt(99);
                }));
            }
            f.writeByte(1);
        })));
    }

    private static ProtocolData.ShelfAdInfo read(byte[] b) {
        return ProtocolParserFactory.createParser(ProtocolData.ShelfAdInfo.class).parse(new NetReader(b));
    }

    @Test
    public void nullStringNullArrayAndUnknownFieldsKeepTheOrder() throws IOException {
        ProtocolData.ShelfAdInfo info = read(shelfAd(2));
        assertNull(info.delAdUrl);
        // unit1 comes from the second frame, which shows that the first frame's extra int was
        // skipped.
        assertEquals("unit1", info.admobAdList.get(1).unitID);
        assertTrue(info.isShowDelAd);

        info = read(shelfAd(-1));
        assertNull(info.admobAdList);
        assertTrue(info.isShowDelAd);
        // positionIndex is asserted for the -1 case as well: a null array writes no frames, and
        // the fields around it still line up.
        assertEquals(2, info.positionIndex);
    }

    @Test
    public void shortBodyLeavesTheMissingFieldsUnset() throws IOException {
        // The body ends with a two-byte short where the parser expects more. The asserts expect it
        // to keep what it already read and leave bookId at 0 and bookName null, without throwing.
        ProtocolData.BookBasicInfo info = ProtocolData.getInstance().new BookBasicInfo(bytes(o -> {
            head(o, 10000, 0);
            str(o, "Mara Quill");
            o.writeInt(0);
            o.writeShort(1001);
        }));
        assertEquals("Mara Quill", info.authorName);
        assertEquals(0, info.bookId);
        assertNull(info.bookName);

        // An empty body sets nothing at all, so resultState keeps its default of 0.
        assertEquals(0, ProtocolData.getInstance().new BookBasicInfo(new byte[0]).resultState);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onlySuccessIsCachedForTheServersSpan() throws Exception {
        NdDataParser parser = new NdDataParser();
        byte[] ok = bytes(o -> head(o, 10000, 30));
        Class c = ProtocolData.BookBasicInfo.class;
        // A success head (10000) with a span of 30 gives 30000 ms under ACT. QT gives 600000 for
        // the same response. A 10003 head gives 0, meaning the response is not kept.
        assertEquals(30000, parser.getTimestamp(RefreshType.ACT, parser.parse(c, ok)));
        assertEquals(600000, parser.getTimestamp(RefreshType.QT, parser.parse(c, ok)));
        assertEquals(0, parser.getTimestamp(RefreshType.ACT, parser.parse(c, bytes(o -> head(o, 10003, 30)))));
    }
}
