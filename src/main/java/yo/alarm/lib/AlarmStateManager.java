package yo.alarm.lib;

import alarm.HostStarter;

/**
 * Moves alarms between their states; each move is reported through {@link #eventLogger}.
 */
public class AlarmStateManager {
    public static HostStarter hostStarter;
    public static boolean debug;
    public static EventLogger eventLogger;

    public interface EventLogger {
        void log(String category, String action, String label);
    }

    public static void logEvent(String category, String action, String label) {
        if (eventLogger != null) eventLogger.log(category, action, label);
    }
}
