package prefs;

/**
 * The app's general preferences (launches, sessions, rating, radar promo, header, migrations),
 * kept in SharedPreferences so they survive restarts.
 */
public class Prefs {

    public static String getString(String key) {
        return PrefStore.getString(key, null);
    }

    public static int getInt(String key, int def) {
        return PrefStore.getInt(key, def);
    }

    public static void setInt(String key, int value) {
        PrefStore.setInt(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return PrefStore.getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        PrefStore.setBoolean(key, value);
    }

    public static long getLaunchCount() {
        return PrefStore.getLong("launch_count", 0L);
    }

    public static void setLaunchCount(long count) {
        PrefStore.setLong("launch_count", count);
    }

    public static long getSessionLaunchCount() {
        return PrefStore.getLong("session_launch_count", 0L);
    }

    public static void setSessionLaunchCount(long count) {
        PrefStore.setLong("session_launch_count", count);
    }

    /** Milliseconds added to the clock (a debug time shift). */
    public static long getTimeOffset() {
        return PrefStore.getLong("time_offset", 0L);
    }

    public static int getInstallVersionCode() {
        return PrefStore.getInt("install_version_code", -1);
    }

    public static void setInstallVersionCode(int code) {
        PrefStore.setInt("install_version_code", code);
    }

    /** The version code the app ran with before its last update; -1 when no update was seen. */
    public static int lastVersionCode() {
        return PrefStore.getInt("previous_version_code", -1);
    }

    /** Kept by the host when it sees an update, before it stores the running version as the last one. */
    public static void setPreviousVersionCode(int code) {
        PrefStore.setInt("previous_version_code", code);
    }

    /** When the app was last in use: the time of its last stop, 0 when none was recorded. */
    public static long getLastStartTime() {
        return getLastStopTime();
    }

    public static long getLastStopTime() {
        return PrefStore.getLong("last_stop_time", 0L);
    }

    public static void setLastStopTime(long time) {
        PrefStore.setLong("last_stop_time", time);
    }

    public static void setLastDestroyTime(long time) {
        PrefStore.setLong("last_destroy_time", time);
    }

    public static void markRateRequested() {
        PrefStore.setLong("rate_requested_time", System.currentTimeMillis());
    }

    public static boolean wasRated() {
        return PrefStore.getBoolean("rated", false);
    }

    public static void markRated() {
        PrefStore.setBoolean("rated", true);
    }

    /** Warns about a second installed edition until the user has seen the warning once. */
    public static boolean shouldWarnEditionConflict() {
        return !PrefStore.getBoolean("edition_conflict_warned", false);
    }

    public static boolean isStatusBarVisible() {
        return PrefStore.getBoolean("status_bar_visible", true);
    }

    public static boolean isFullscreen() {
        return PrefStore.getBoolean("fullscreen", false);
    }

    public static void setLocationPermissionRequestTime(long time) {
        PrefStore.setLong("location_permission_request_time", time);
    }

    public static void markPhotoLandscapeMade() {
        PrefStore.setBoolean("photo_landscape_made", true);
    }

    /** An exit ad is allowed only in the free edition and after the first few launches. */
    public static boolean isExitAdAllowed() {
        return !isAdFree() && getLaunchCount() > 3;
    }

    public static boolean isAdFree() {
        return AdPrefs.isAdFree();
    }

    public static boolean areDigestsDiscarded() {
        return PrefStore.getBoolean("digests_discarded", false);
    }

    public static void setDigestsDiscarded() {
        PrefStore.setBoolean("digests_discarded", true);
    }

    public static boolean areRegionsUpgraded() {
        return PrefStore.getBoolean("regions_upgraded", false);
    }

    public static void setRegionsUpgraded() {
        PrefStore.setBoolean("regions_upgraded", true);
    }

    public static void rememberNativeLandscape(String landscapeId) {
        PrefStore.setString("last_native_landscape", landscapeId);
    }

    /** Parallax mode for the accelerometer controller: 0 off, 1 on. */
    public static int parallaxMode() {
        return PrefStore.getInt("parallax_mode", 1);
    }

    public static boolean isPromoEnabled() {
        return PrefStore.getBoolean("promo_enabled", true);
    }

    public static boolean isPromoPulseEnabled() {
        return PrefStore.getBoolean("promo_pulse_enabled", true);
    }

    public static void onHeaderOpened() {
        PrefStore.setInt("header_open_count", PrefStore.getInt("header_open_count", 0) + 1);
    }

    /** The header guide counts as shown once the user has closed the header. */
    public static void onHeaderClosed() {
        PrefStore.setBoolean("header_guide_shown", true);
    }

    public static boolean isHeaderGuideShown() {
        return PrefStore.getBoolean("header_guide_shown", false);
    }

    public static long getLastRadarTime() {
        return PrefStore.getLong("radar_shown_at", 0L);
    }

    public static void setRadarShownAt(long time) {
        PrefStore.setLong("radar_shown_at", time);
    }

    public static int getRadarDaysLeft() {
        return PrefStore.getInt("radar_days_left", 3);
    }

    public static void setRadarDaysLeft(int days) {
        PrefStore.setInt("radar_days_left", days);
    }

    /** Landscape features are locked unless unlocked on this device. */
    public static boolean isLocked() {
        return PrefStore.getBoolean("landscape_locked", false);
    }
}
