package yo.lib.mp.model.location.weather;

import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.weather.WeatherManager;

/** The current weather and the forecast of one location. */
public class LocationWeather {
    public final WeatherRecord current = new WeatherRecord(WeatherManager.CURRENT);
    public final WeatherRecord forecast = new WeatherRecord(WeatherManager.FORECAST);

    /** Points both records at a location and loads them; null clears them. */
    public void setLocationInfo(LocationInfo info) {
        current.setLocationInfo(info);
        forecast.setLocationInfo(info);
    }

    public WeatherRecord getCurrent() {
        return current;
    }

    public WeatherRecord getForecast() {
        return forecast;
    }
}
