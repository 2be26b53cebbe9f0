package math;

/** Float helpers. */
public final class MathUtil {
    private MathUtil() {
    }

    /** Maps {@code value} from the range a..b onto c..d (not clamped). */
    public static float map(float value, float a, float b, float c, float d) {
        return c + (value - a) / (b - a) * (d - c);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }
}
