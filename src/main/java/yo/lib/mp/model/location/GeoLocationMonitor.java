package yo.lib.mp.model.location;

/**
 * Watches the device position through the location service the host gives it. High accuracy is
 * requested and released in pairs; it stays on while any request is open.
 */
public class GeoLocationMonitor {
    private Object locationService;
    private int highAccuracyRequests;
    /** The location id of the last position fix, or null when there was none. */
    private String lastLocationId;

    public void setLocationService(Object locationService) {
        this.locationService = locationService;
    }

    public void requestHighAccuracy() {
        highAccuracyRequests++;
    }

    public void releaseHighAccuracy() {
        if (highAccuracyRequests > 0) highAccuracyRequests--;
    }

    public boolean isHighAccuracy() {
        return highAccuracyRequests > 0;
    }

    public String getLastLocationId() {
        return lastLocationId;
    }
}
