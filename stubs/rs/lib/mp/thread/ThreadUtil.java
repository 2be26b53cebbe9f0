// Stand-in for the maker's rs.lib thread helpers: finds the controller of the calling thread.
package rs.lib.mp.thread;

import android.os.Looper;

/** Thread helpers. */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** A controller for the calling thread, or null when that thread has no looper. */
    public static ThreadController currentThread() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : new ThreadController(looper);
    }
}
