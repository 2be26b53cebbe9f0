package timing;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's clock: the device time plus an offset the user may set. A time of 0 or less is
 * "unset".
 */
public final class Clock {
    public static final long DAY_MS = 86400000L;
    private static long timeOffset;

    private Clock() {
    }

    public static void setTimeOffset(long offsetMs) {
        timeOffset = offsetMs;
    }

    public static long now() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static boolean isUnset(long time) {
        return time <= 0;
    }

    public static boolean isNaN(long time) {
        return isUnset(time);
    }

    /** The number of calendar days (in the device time zone) from {@code a} to {@code b}. */
    public static long diff(long a, long b) {
        return dayIndex(b) - dayIndex(a);
    }

    /** Whether today is a later calendar day than the day of {@code time}. */
    public static boolean isNewDay(long time) {
        return dayIndex(now()) > dayIndex(time);
    }

    public static String format(long time) {
        if (isUnset(time)) return "unset";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** The GMT time shifted into a zone that is {@code timeZone} hours from GMT. */
    public static long toZoneMillis(long gmt, float timeZone) {
        return gmt + Math.round(timeZone * 3600000f);
    }

    /** The start of today in a zone that is {@code timeZone} hours from GMT, as a local time. */
    public static long localTodayStart(float timeZone) {
        return Math.floorDiv(toZoneMillis(System.currentTimeMillis(), timeZone), DAY_MS) * DAY_MS;
    }

    /** Compares two times, by whole (GMT) days when {@code byDay} is set. */
    public static int compareTimes(long a, long b, boolean byDay) {
        if (byDay) {
            a = Math.floorDiv(a, DAY_MS);
            b = Math.floorDiv(b, DAY_MS);
        }
        return Long.compare(a, b);
    }

    private static long dayIndex(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return Math.floorDiv(time + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), DAY_MS);
    }
}
