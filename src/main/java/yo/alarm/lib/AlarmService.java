package yo.alarm.lib;

import alarm.AlarmInstance;
import alarm.HostStarter;
import rs.lib.mp.event.Signal;

/**
 * The alarm clock's running state: it announces a ringing alarm, and knows whether the main
 * screen is visible to show it.
 */
public class AlarmService {
    public static boolean debug;
    public static HostStarter hostStarter;

    public final Signal<AlarmInstance> onAlarmStart = new Signal<>();
    public boolean isUiVisible;

    /** An alarm starts ringing. */
    public void startAlarm(AlarmInstance alarm) {
        onAlarmStart.dispatch(alarm);
    }
}
