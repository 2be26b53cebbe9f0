package math;

/** Float helpers. */
public final class MathUtil {
    private MathUtil() {
    }

    /** Maps {@code value} from the range a..b onto c..d, clamped to c..d. */
    public static float map(float value, float a, float b, float c, float d) {
        float v = c + (value - a) / (b - a) * (d - c);
        return Math.max(Math.min(c, d), Math.min(Math.max(c, d), v));
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }
}
