package settings;

import prefs.PrefStore;

/** Which promos the user has already seen, by promo id. */
public class SeenPromos {

    public static boolean isSeen(String id) {
        return PrefStore.getBoolean("promo_seen_" + id, false);
    }

    public static void markSeen(String id) {
        PrefStore.setBoolean("promo_seen_" + id, true);
    }
}
