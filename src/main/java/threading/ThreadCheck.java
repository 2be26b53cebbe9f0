package threading;

import android.os.Looper;

/** Checks that code runs on the main thread. */
public final class ThreadCheck {
    private ThreadCheck() {
    }

    /** Throws IllegalStateException when called off the main thread. */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not the main thread: " + Thread.currentThread().getName());
        }
    }

    public static void assertThread() {
        assertMainThread();
    }
}
