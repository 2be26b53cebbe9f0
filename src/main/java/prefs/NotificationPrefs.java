/*
 * Reads notification switches from PrefStore. Notifications and the temperature item default to
 * on, and the ongoing notification defaults to off.
 */
package prefs;

/** Notification settings. */
public class NotificationPrefs {

    public static boolean isEnabled() {
        return PrefStore.getBoolean("notification_enabled", true);
    }

    public static boolean isTemperatureEnabled() {
        return PrefStore.getBoolean("notification_temperature_enabled", true);
    }

    public static boolean isOngoingEnabled() {
        return PrefStore.getBoolean("notification_ongoing_enabled", false);
    }
}
