package prefs;

import yo.lib.mp.model.YoModel;

/** Ad-related preferences: installation time and when an ad was last requested and shown. */
public class AdPrefs {

    /** No ads for an unlimited licence. */
    public static boolean isAdFree() {
        return !YoModel.isFree();
    }

    /** First time this was asked on this install; recorded on first use. */
    public static long installationTime() {
        long time = PrefStore.getLong("installation_time", 0L);
        if (time == 0L) {
            time = System.currentTimeMillis();
            PrefStore.setLong("installation_time", time);
        }
        return time;
    }

    public static void markRequested() {
        PrefStore.setLong("ad_requested_time", System.currentTimeMillis());
    }

    public static void markShown() {
        PrefStore.setLong("ad_display_time", System.currentTimeMillis());
    }

    /** When an ad was last shown; 0 when never. */
    public static long displayTime() {
        return PrefStore.getLong("ad_display_time", 0L);
    }
}
