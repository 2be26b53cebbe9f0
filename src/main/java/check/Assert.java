package check;

/** Checks that throw when a condition the code relies on does not hold. */
public final class Assert {
    private Assert() {
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
