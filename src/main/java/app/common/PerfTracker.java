package app.common;

import android.os.SystemClock;

import core.Log;

/** Marks the start of named user-facing operations in the log. */
public final class PerfTracker {
    private static final PerfTracker instance = new PerfTracker();

    /** One timed operation. */
    public static final class Trace {
        private final String name;

        Trace(String name) {
            this.name = name;
        }

        public void start() {
            Log.debug("PerfTracker", name + " started at " + SystemClock.uptimeMillis());
        }
    }

    private final Trace menuTrace = new Trace("menu");

    private PerfTracker() {
    }

    public static PerfTracker getInstance() {
        return instance;
    }

    /** The time from opening the overflow menu. */
    public Trace getMenuTrace() {
        return menuTrace;
    }
}
