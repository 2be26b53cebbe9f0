// Stand-in for the maker's rs.lib moment: a point in time (or "now"), its time zone and a change signal.
package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A point in time in UTC milliseconds with a time zone offset, or the live "now". Setters mark the
 * moment changed; {@link #apply()} then dispatches {@link #onChange}. {@link #assign} copies another
 * moment and dispatches at once when something changed.
 */
public class Moment {
    private static final long HOUR_MS = 3600000L;
    private static final long DAY_MS = 24 * HOUR_MS;

    public final Signal<Event> onChange = new Signal<>();
    private long time = System.currentTimeMillis();
    private float timeZone;
    private boolean live = true;
    private boolean changed;

    /** The UTC time in milliseconds; the current time while live. */
    public long getTime() {
        return live ? System.currentTimeMillis() : time;
    }

    /** The time zone offset in hours. */
    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        if (this.timeZone == timeZone) return;
        this.timeZone = timeZone;
        changed = true;
    }

    public boolean isLive() {
        return live;
    }

    /** The time in the moment's time zone, in milliseconds. */
    public long getLocalTime() {
        return getTime() + (long) (timeZone * HOUR_MS);
    }

    /** Fixes the moment at the given local time; it is no longer live. */
    public void setLocalTime(long localTime) {
        time = localTime - (long) (timeZone * HOUR_MS);
        live = false;
        changed = true;
    }

    /** Moves the moment to the given local day, keeping its local time of day. */
    public void setLocalDay(long localDay) {
        long timeOfDay = Math.floorMod(getLocalTime(), DAY_MS);
        setLocalTime(Math.floorDiv(localDay, DAY_MS) * DAY_MS + timeOfDay);
    }

    /** Makes the moment live. */
    public void setNow() {
        time = System.currentTimeMillis();
        live = true;
        changed = true;
    }

    /** Dispatches {@link #onChange} if the moment changed since the last dispatch. */
    public void apply() {
        if (!changed) return;
        changed = false;
        onChange.dispatch(new Event("change"));
    }

    /** Copies time, time zone and live flag from the other moment, then applies. */
    public void assign(Moment other) {
        boolean same = live == other.live && timeZone == other.timeZone && (live || time == other.time);
        if (!same) {
            time = other.time;
            timeZone = other.timeZone;
            live = other.live;
            changed = true;
        }
        apply();
    }
}
