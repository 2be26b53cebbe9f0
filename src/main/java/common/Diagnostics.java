package common;

import android.os.Build;

/** A short description of the device and memory, for the log. */
public final class Diagnostics {
    /** Extra diagnostics are collected (beta builds). */
    public static boolean enabled;

    private Diagnostics() {
    }

    public static String describe() {
        Runtime rt = Runtime.getRuntime();
        return "device=" + Build.MANUFACTURER + " " + Build.MODEL + ", android=" + Build.VERSION.SDK_INT
                + ", cpus=" + rt.availableProcessors() + ", heap=" + rt.totalMemory() / 1048576L + "/"
                + rt.maxMemory() / 1048576L + "MB, free=" + rt.freeMemory() / 1048576L + "MB";
    }
}
