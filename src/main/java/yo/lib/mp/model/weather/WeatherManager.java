package yo.lib.mp.model.weather;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import util.Connectivity;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.server.WeatherServer;
import yo.lib.mp.model.weather.part.Clouds;

/**
 * Loads weather from the weather server and caches it per location and request ("current" or
 * "forecast"). A cached answer is reused until it expires: current weather after 20 minutes, a
 * forecast after 3 hours.
 */
public class WeatherManager {
    public static final String CURRENT = "current";
    public static final String FORECAST = "forecast";
    public static final long CURRENT_LIFETIME_MS = 20 * 60 * 1000L;
    public static final long FORECAST_LIFETIME_MS = 3 * 60 * 60 * 1000L;
    /** Hours a forecast covers. */
    public static final int FORECAST_HOURS = 10 * 24;

    /** One cached answer: when it was downloaded and the weather by hour from its start. */
    public static class Record {
        public final long downloadGmt;
        public final long startGmt;
        public final MomentWeather[] hours;

        Record(long downloadGmt, long startGmt, MomentWeather[] hours) {
            this.downloadGmt = downloadGmt;
            this.startGmt = startGmt;
            this.hours = hours;
        }
    }

    /** The cache of downloaded weather. */
    public static class Cache {
        public final Signal<Event> onSaveTaskLaunch = new Signal<>();
        final Map<String, Record> records = new HashMap<>();
    }

    public static boolean firstHomeProviderIsDefault;
    /** The weather the user reported, if any. */
    public static final UserWeather userWeather = new UserWeather();
    private static final Cache cache = new Cache();

    public static Cache getCache() {
        return cache;
    }

    /** The cached record, or null when none or expired. */
    public static Record getRecord(String locationId, String requestId, long now) {
        Record r = cache.records.get(locationId + "/" + requestId);
        if (r == null) return null;
        long lifetime = CURRENT.equals(requestId) ? CURRENT_LIFETIME_MS : FORECAST_LIFETIME_MS;
        return now - r.downloadGmt > lifetime ? null : r;
    }

    /**
     * Loads a record from the server unless a fresh one is cached (or when forced); null when the
     * download fails because the device has no connection.
     */
    public static Record load(LocationInfo info, String requestId, boolean force, long now) {
        Record r = force ? null : getRecord(info.id, requestId, now);
        if (r != null) return r;
        if (!Connectivity.INSTANCE.hasConnection()) return null;
        long hourStart = now - now % 3600000L;
        int count = CURRENT.equals(requestId) ? 1 : FORECAST_HOURS;
        MomentWeather[] hours = new MomentWeather[count];
        for (int i = 0; i < count; i++) {
            long gmt = CURRENT.equals(requestId) ? now : hourStart + i * 3600000L;
            hours[i] = toMomentWeather(WeatherServer.request(info.id, info.serverInfo.latitude, info.serverInfo.timeZone, gmt), gmt);
        }
        r = new Record(now, CURRENT.equals(requestId) ? now : hourStart, hours);
        cache.records.put(info.id + "/" + requestId, r);
        return r;
    }

    private static MomentWeather toMomentWeather(WeatherServer.Answer a, long gmt) {
        MomentWeather w = new MomentWeather();
        w.temperature.value = a.temperature;
        w.sky.clouds.value = Clouds.fromCover(a.clouds);
        w.sky.precipitation.probability = a.precipitationChance;
        w.sky.precipitation.mode = a.precipitationMode;
        w.visibility.raw.setDistance(a.visibility);
        w.visibility.validate();
        w.windSpeed = a.windSpeed;
        w.time = gmt;
        return w;
    }
}
