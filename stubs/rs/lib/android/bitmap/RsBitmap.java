// Stand-in for the maker's rs.lib pixel-buffer bitmap: only its leak counters.
package rs.lib.android.bitmap;

import java.util.LinkedHashSet;
import java.util.Set;

/** Pixel buffers; keeps the count and keys of buffers still requested. */
public final class RsBitmap {
    /** Keys of pixel buffers still held. */
    public static final class Keys {
        private final Set<String> keys = new LinkedHashSet<>();

        public String dump() {
            return String.join("\n", keys);
        }
    }

    /** Number of pixel buffers requested and not yet released. */
    public static long totalRequested;
    public static final Keys keys = new Keys();

    private RsBitmap() {
    }
}
