package platform;

/** System trace sections (android.os.Trace) for profiling; off unless enabled. */
public final class Tracing {
    private static boolean enabled;

    private Tracing() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
