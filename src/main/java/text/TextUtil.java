package text;

/** Text helpers. */
public final class TextUtil {
    private TextUtil() {
    }

    /** Whether both are null or both hold the same text. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean same(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean equal(String a, String b) {
        return areEqual(a, b);
    }
}
