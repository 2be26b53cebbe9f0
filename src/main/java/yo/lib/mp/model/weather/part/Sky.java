package yo.lib.mp.model.weather.part;

/** The sky part of a weather: cloud cover and precipitation. */
public class Sky {
    public final Clouds clouds = new Clouds();
    public final Precipitation precipitation = new Precipitation();

    public void clear() {
        clouds.value = null;
        precipitation.clear();
    }
}
