package yo.lib.mp.model.weather.part;

/** How far one can see. The raw distance is checked by validate(); unlimited means clear air. */
public class Visibility {
    /** The unlimited distance in metres. */
    public static final float UNLIMITED_DISTANCE = 100000f;

    /** The distance as reported. */
    public static class Raw {
        public float distance = Float.NaN;

        public void setDistance(float value) {
            distance = value;
        }
    }

    public final Raw raw = new Raw();
    private boolean unlimited;
    private float distance = Float.NaN;

    public void clear() {
        raw.distance = Float.NaN;
        unlimited = false;
        distance = Float.NaN;
    }

    public void setUnlimited(boolean value) {
        unlimited = value;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    /** Takes the raw distance when it is a usable number. */
    public void validate() {
        distance = Float.isNaN(raw.distance) || raw.distance < 0 ? Float.NaN : raw.distance;
    }

    /** The distance in metres; NaN when unknown. */
    public float resolveDistance() {
        if (unlimited) return UNLIMITED_DISTANCE;
        return distance;
    }
}
