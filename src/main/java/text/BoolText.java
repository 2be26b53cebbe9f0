package text;

/** Booleans as the text analytics and logs use. */
public final class BoolText {
    private BoolText() {
    }

    public static String toText(boolean value) {
        return value ? "true" : "false";
    }
}
