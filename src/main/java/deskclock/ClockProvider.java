package deskclock;

/**
 * The alarm clock's content provider address.
 */
public class ClockProvider {
    private static String authority;

    public static void setAuthority(String value) {
        authority = value;
    }

    public static String getAuthority() {
        return authority;
    }
}
