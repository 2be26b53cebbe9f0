/*
 * Reads time bar settings from PrefStore; tomorrow defaults to visible and the minimum to 24
 * hours.
 */
package options;

import prefs.PrefStore;

/** Options of the time bar. */
public class TimeBarOptions {

    public static boolean isTomorrowVisible() {
        return PrefStore.getBoolean("time_bar_tomorrow_visible", true);
    }

    public static int getMinimalHoursToFillScreen() {
        return PrefStore.getInt("time_bar_min_hours", 24);
    }
}
