package prefs;

/** Feature switches. */
public class Features {

    /** Whether landscape trials are blocked on this install. */
    public static boolean isBlocked() {
        return PrefStore.getBoolean("features_blocked", false);
    }
}
