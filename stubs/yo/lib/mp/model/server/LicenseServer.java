// Stand-in for the maker's licence server: every check is refused.
package yo.lib.mp.model.server;

/** Answers licence checks; this stand-in never confirms a licence. */
public class LicenseServer {

    /** Whether the server confirms a paid licence for the given state; always false here. */
    public static boolean confirm(String edition) {
        return false;
    }
}
