package app.host;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Moment;

/**
 * Moments shared between the app's screens, widgets and the wallpaper, by location id. A
 * widget that changes its moment announces it on {@link #onWidgetMomentChange}.
 */
public class MomentCollection {
    public final Signal<WidgetMomentChangeEvent> onWidgetMomentChange = new Signal<>();
    private final Map<String, Moment> moments = new HashMap<>();

    public void registerMoment(String locationId, Moment moment) {
        moments.put(locationId, moment);
    }

    public Moment getMoment(String locationId) {
        return moments.get(locationId);
    }
}
