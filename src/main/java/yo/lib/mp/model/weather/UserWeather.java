package yo.lib.mp.model.weather;

/** The weather the user reported, by weather id ("clear", "cloudy", "rain", "snow"...). */
public class UserWeather {
    /** The last reported weather id, or null. */
    public String weatherId;

    public static String getDescriptionForId(String id) {
        if (id == null) return null;
        switch (id) {
            case "clear": return "Clear";
            case "partlyCloudy": return "Partly cloudy";
            case "cloudy": return "Cloudy";
            case "rain": return "Rain";
            case "snow": return "Snow";
            default: return id;
        }
    }

    /** Whether the provider's weather agrees with the reported weather id. */
    public static boolean isIdMatchingWeather(String id, MomentWeather weather) {
        if (id == null || weather == null) return false;
        String mode = weather.sky.precipitation.mode;
        String clouds = weather.sky.clouds.value;
        switch (id) {
            case "rain": return "rain".equals(mode);
            case "snow": return "snow".equals(mode);
            case "clear": return mode == null && ("clear".equals(clouds) || "fair".equals(clouds));
            case "partlyCloudy": return mode == null && "partlyCloudy".equals(clouds);
            case "cloudy": return mode == null && ("mostlyCloudy".equals(clouds) || "overcast".equals(clouds));
            default: return false;
        }
    }
}
