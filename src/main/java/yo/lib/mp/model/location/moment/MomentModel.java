package yo.lib.mp.model.location.moment;

import java.util.Calendar;
import java.util.TimeZone;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Moment;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * The moment shown for a location (live, or a chosen time in the location's time zone) and the
 * weather at that moment: the current weather while live, the forecast hour otherwise. Changes
 * of the location, its weather or the moment update it and dispatch onChange.
 */
public class MomentModel {

    /** Facts about the moment's local day; a debug season may be forced. */
    public class Day {
        /** Kinds of notable dates. */
        public static final int NEW_YEAR = 1;
        public static final int SOLSTICE = 4;

        private String debugSeasonId;

        /** Whether the moment's local date is a notable date of the kind. */
        public boolean isNotableDate(int kind) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(moment.getLocalTime());
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (kind == NEW_YEAR) return month == Calendar.JANUARY && day == 1;
            if (kind == SOLSTICE) return day == 21 && (month == Calendar.JUNE || month == Calendar.DECEMBER);
            return false;
        }

        public void setDebugSeasonId(String seasonId) {
            debugSeasonId = seasonId;
        }

        public String getDebugSeasonId() {
            return debugSeasonId;
        }
    }

    /** Chooses the moment's weather. */
    public class WeatherController {
        private MomentWeather debugWeather;
        private int limitedDaysCount = -1;
        private final MomentWeather providerWeather = new MomentWeather();

        /** A weather that replaces the loaded one while set (debug). */
        public void setDebugWeather(MomentWeather weather) {
            if (debugWeather != null) debugWeather.onChange.remove(debugWeatherListener);
            debugWeather = weather;
            if (weather != null) weather.onChange.add(debugWeatherListener);
            invalidateAll();
            apply();
        }

        /** Forecast days shown (-1: no limit); beyond them the moment has no weather. */
        public void setLimitedDaysCount(int count) {
            if (limitedDaysCount == count) return;
            limitedDaysCount = count;
            invalidateAll();
            apply();
        }

        /** The weather as the provider gave it, without the debug weather. */
        public MomentWeather getProviderWeather() {
            return providerWeather;
        }

        void update() {
            MomentWeather found;
            if (moment.isLive()) {
                found = location.weather.current.findWeather(moment.getTime());
            } else {
                long time = moment.getTime();
                boolean beyondLimit = limitedDaysCount >= 0 && time > System.currentTimeMillis() + limitedDaysCount * 86400000L;
                found = beyondLimit ? null : location.weather.forecast.findWeather(time);
            }
            if (found == null) providerWeather.clear();
            else providerWeather.assign(found);
            MomentWeather source = debugWeather != null ? debugWeather : found;
            if (source == null) weather.clear();
            else weather.assign(source);
        }
    }

    /** Whether the sun and moon follow the live time. */
    public static class Astro {
        private boolean liveTracking;

        public void setLiveTracking(boolean value) {
            liveTracking = value;
        }

        public boolean isLiveTracking() {
            return liveTracking;
        }
    }

    public final Signal<Event> onChange = new Signal<>();
    public final Moment moment = new Moment();
    public final MomentWeather weather = new MomentWeather();
    public final Day day = new Day();
    public final WeatherController weatherController = new WeatherController();
    public final Astro astro = new Astro();
    public final MomentController momentController = new MomentController(this);
    public final Location location;
    public final String name;
    private boolean invalid;

    private final EventListener<Event> changeListener = e -> {
        invalidateAll();
        apply();
    };
    private final EventListener<Event> debugWeatherListener = changeListener;

    public MomentModel(Location location, String name) {
        this.location = location;
        this.name = name;
        location.onChange.add(changeListener);
        location.weather.current.onChange.add(changeListener);
        location.weather.forecast.onChange.add(changeListener);
        moment.onChange.add(changeListener);
        invalidateAll();
        apply();
    }

    public Moment getMoment() {
        return moment;
    }

    public MomentWeather getWeather() {
        return weather;
    }

    public MomentController getMomentController() {
        return momentController;
    }

    /** Marks the time zone and weather for an update at the next apply(). */
    public void invalidateAll() {
        invalid = true;
    }

    public void apply() {
        if (!invalid) return;
        invalid = false;
        LocationInfo info = location.getInfo();
        if (info != null) {
            moment.setTimeZone(info.getTimeZone());
        }
        moment.apply();
        weatherController.update();
        weather.apply();
        onChange.dispatch(new Event("change"));
    }

    public void dispose() {
        location.onChange.remove(changeListener);
        location.weather.current.onChange.remove(changeListener);
        location.weather.forecast.onChange.remove(changeListener);
        moment.onChange.remove(changeListener);
        weatherController.setDebugWeather(null);
    }
}
