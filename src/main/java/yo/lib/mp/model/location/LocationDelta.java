package yo.lib.mp.model.location;

/** What changed about a location or the selection. */
public class LocationDelta {
    public boolean all;
    /** The home location changed. */
    public boolean home;
    /** The location info changed. */
    public boolean info;
    /** The selected location changed. */
    public boolean selected;
}
