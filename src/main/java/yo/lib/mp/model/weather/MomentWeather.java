package yo.lib.mp.model.weather;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.weather.part.Sky;
import yo.lib.mp.model.weather.part.Temperature;
import yo.lib.mp.model.weather.part.Visibility;

/** The weather at one moment: temperature, sky (clouds, precipitation) and visibility. */
public class MomentWeather {
    public final Signal<Event> onChange = new Signal<>();
    public final Temperature temperature = new Temperature();
    public final Sky sky = new Sky();
    public final Visibility visibility = new Visibility();
    /** Wind speed in m/s; NaN when unknown. */
    public float windSpeed = Float.NaN;
    /** When the weather was observed or forecast for (GMT ms); 0 when unknown. */
    public long time;
    private boolean invalid;

    public boolean have() {
        return temperature.have();
    }

    public void clear() {
        temperature.value = Float.NaN;
        sky.clear();
        visibility.clear();
        windSpeed = Float.NaN;
        time = 0;
        invalid = true;
    }

    public void assign(MomentWeather w) {
        temperature.value = w.temperature.value;
        sky.clouds.value = w.sky.clouds.value;
        sky.precipitation.probability = w.sky.precipitation.probability;
        sky.precipitation.mode = w.sky.precipitation.mode;
        visibility.raw.distance = w.visibility.raw.distance;
        visibility.setUnlimited(w.visibility.isUnlimited());
        visibility.validate();
        windSpeed = w.windSpeed;
        time = w.time;
        invalid = true;
    }

    /** Marks the weather changed; the next apply() reports it. */
    public void invalidate() {
        invalid = true;
    }

    public void apply() {
        if (!invalid) return;
        invalid = false;
        onChange.dispatch(new Event("change"));
    }
}
