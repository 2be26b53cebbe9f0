/*
 * Turns a throwable into its stack trace text; a null throwable gives the text "null".
 */
package util;

import android.util.Log;

/** Stack traces as text. */
public final class StackTraces {
    private StackTraces() {
    }

    public static String format(Throwable t) {
        return t == null ? "null" : Log.getStackTraceString(t);
    }
}
