package metrics;

/** Switch of performance metrics. */
public class Metrics {
    public static boolean enabled;
}
