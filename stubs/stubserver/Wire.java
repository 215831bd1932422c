// Stand-in for the app's content server (not served by any registry): the encoder of its binary
// wire format, the mirror of com.tormelin.netprotocol.netreader.NetReader.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Writes ints and int64s big-endian, bools as one byte, strings and bytes as an int count then the
 * bytes (-1 for null), objects as frames (int byte length, then the fields) and arrays as an int
 * count then the elements.
 */
final class Wire {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A response: resultState, errMsg and nextUpdateTimeSpan; the body follows. */
    static Wire head(int state, String msg, int span) {
        return new Wire().i(state).s(msg).i(span);
    }

    Wire i(int v) {
        for (int k = 24; k >= 0; k -= 8) {
            out.write(v >>> k);
        }
        return this;
    }

    Wire l(long v) {
        return i((int) (v >>> 32)).i((int) v);
    }

    Wire b(boolean v) {
        out.write(v ? 1 : 0);
        return this;
    }

    Wire s(String v) {
        return bytes(v == null ? null : v.getBytes(StandardCharsets.UTF_8));
    }

    /** Several strings, in order. */
    Wire ss(String... v) {
        for (String x : v) {
            s(x);
        }
        return this;
    }

    Wire bytes(byte[] v) {
        if (v == null) {
            return i(-1);
        }
        i(v.length);
        out.write(v, 0, v.length);
        return this;
    }

    /** A frame holding the fields that f writes; a null f writes a null frame (or a null array). */
    Wire obj(Consumer<Wire> f) {
        if (f == null) {
            return i(-1);
        }
        Wire w = new Wire();
        f.accept(w);
        return bytes(w.toBytes());
    }

    /** An array of frames, one per item; null writes a null array. */
    <T> Wire list(List<T> items, BiConsumer<Wire, T> f) {
        if (items == null) {
            return i(-1);
        }
        i(items.size());
        for (T t : items) {
            obj(w -> f.accept(w, t));
        }
        return this;
    }

    byte[] toBytes() {
        return out.toByteArray();
    }
}
