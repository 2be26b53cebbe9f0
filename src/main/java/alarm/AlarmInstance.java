/*
 * A plain mutable record of one alarm ringing, with public fields.
 */
package alarm;

/**
 * One ringing of an alarm.
 */
public class AlarmInstance {
    public long id;
    public long timeMs;
    public String label;

    public AlarmInstance(long id, long timeMs, String label) {
        this.id = id;
        this.timeMs = timeMs;
        this.label = label;
    }

    /**
     * Reads the same id that callers may set directly.
     */
    public long getId() {
        return id;
    }
}
