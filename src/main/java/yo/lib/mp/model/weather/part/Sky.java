package yo.lib.mp.model.weather.part;

/** The sky part of a weather: cloud cover and precipitation. */
public class Sky {
    /** Cloud cover from 0 to 1; NaN when unknown. */
    public float clouds = Float.NaN;
    public final Precipitation precipitation = new Precipitation();

    public void clear() {
        clouds = Float.NaN;
        precipitation.clear();
    }
}
