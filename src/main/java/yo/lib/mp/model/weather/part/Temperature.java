package yo.lib.mp.model.weather.part;

/** Air temperature in degrees Celsius; NaN when unknown. */
public class Temperature {
    public float value = Float.NaN;

    public boolean have() {
        return !Float.isNaN(value);
    }

    public float getValue() {
        return value;
    }
}
