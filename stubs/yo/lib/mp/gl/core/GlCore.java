// Stand-in for the maker's GL core singleton: the shared texture repo and weather icon picker.
package yo.lib.mp.gl.core;

import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.icon.WeatherIcon;

/** Resources shared by every GL view of the process. */
public class GlCore {
    private static final GlCore instance = new GlCore();
    private final CoreTexturesRepo coreTexturesRepo = new CoreTexturesRepo();
    private final WeatherIconPicker weatherIconPicker = new WeatherIconPicker();

    public static GlCore getInstance() {
        return instance;
    }

    public CoreTexturesRepo getCoreTexturesRepo() {
        return coreTexturesRepo;
    }

    public WeatherIconPicker getWeatherIconPicker() {
        return weatherIconPicker;
    }

    /** Picks the weather icon frame for a weather: rain or snow when it falls, else clear. */
    public static class WeatherIconPicker {
        public int pickForDayTime(MomentWeather weather, boolean isNight) {
            String mode = weather.sky.precipitation.mode;
            if ("rain".equals(mode)) return WeatherIcon.RAIN;
            if ("snow".equals(mode)) return WeatherIcon.SNOW;
            return WeatherIcon.CLEAR;
        }
    }
}
