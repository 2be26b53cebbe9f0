package alarm;

/** Debug switch of the alarm clock. */
public class AlarmDebug {
    public static boolean enabled;
}
