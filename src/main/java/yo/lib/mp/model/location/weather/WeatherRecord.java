package yo.lib.mp.model.location.weather;

import i18n.I18n;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import timing.TimeRange;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The current weather or the forecast of one location, loaded through WeatherManager. With auto
 * update on, a load that finds the cache expired gets fresh weather. onChange tells of new data.
 */
public class WeatherRecord {
    public final Signal<Event> onChange = new Signal<>();
    private final String requestId;
    private LocationInfo info;
    private boolean autoUpdate = true;
    private WeatherManager.Record record;
    /** When the loaded weather was downloaded (GMT ms); 0 when none. */
    public long downloadGmt;
    /** When the long-term forecast was downloaded (GMT ms); 0 when none. */
    public long downloadLongtermGmt;
    /** Why the last load failed; null when it did not. */
    public RsError error;

    WeatherRecord(String requestId) {
        this.requestId = requestId;
    }

    void setLocationInfo(LocationInfo info) {
        this.info = info;
        record = null;
        downloadGmt = 0;
        downloadLongtermGmt = 0;
        if (info != null) loadWeather(false);
    }

    public void setAutoUpdate(boolean value) {
        autoUpdate = value;
    }

    public void loadWeather(boolean force) {
        loadWeather(force, false, false);
    }

    /** Loads the weather; cached weather is kept while fresh unless forced. */
    public void loadWeather(boolean force, boolean manual, boolean background) {
        if (info == null) return;
        if (record != null && !force && !manual && !autoUpdate) return;
        WeatherManager.Record r = WeatherManager.load(info, requestId, force, System.currentTimeMillis());
        error = r == null ? new RsError("network", "Weather not loaded: no connection", I18n.translate("No internet connection")) : null;
        if (r == null) onChange.dispatch(new Event("change"));
        if (r == null || r == record) return;
        record = r;
        downloadGmt = r.downloadGmt;
        if (WeatherManager.FORECAST.equals(requestId)) downloadLongtermGmt = r.downloadGmt;
        onChange.dispatch(new Event("change"));
    }

    /** The GMT span the forecast covers, or null when there is none. */
    public TimeRange getLongTermGmtRange() {
        if (record == null || record.hours.length == 0) return null;
        return new TimeRange(record.startGmt, record.startGmt + record.hours.length * 3600000L);
    }

    /** The loaded weather at the GMT time, or null when none covers it. */
    public MomentWeather findWeather(long gmt) {
        if (record == null || record.hours.length == 0) return null;
        if (record.hours.length == 1) return record.hours[0];
        long index = Math.floorDiv(gmt - record.startGmt, 3600000L);
        if (index < 0 || index >= record.hours.length) return null;
        return record.hours[(int) index];
    }
}
