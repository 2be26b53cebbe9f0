package yo.lib.mp.model.weather.part;

/** Precipitation of a weather: its chance and kind ("rain", "snow" or null for none). */
public class Precipitation {
    /** Chance from 0 to 1; NaN when unknown. */
    public float probability = Float.NaN;
    public String mode;

    public boolean have() {
        return mode != null || (!Float.isNaN(probability) && probability > 0);
    }

    public void clear() {
        probability = Float.NaN;
        mode = null;
    }
}
