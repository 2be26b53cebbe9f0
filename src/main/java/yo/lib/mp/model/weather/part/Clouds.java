package yo.lib.mp.model.weather.part;

/** Cloud cover as a state: "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast"; null when unknown. */
public class Clouds {
    public String value;

    /** The state for a cover from 0 to 1. */
    public static String fromCover(float cover) {
        if (cover < 0.1f) return "clear";
        if (cover < 0.3f) return "fair";
        if (cover < 0.6f) return "partlyCloudy";
        if (cover < 0.9f) return "mostlyCloudy";
        return "overcast";
    }
}
