package yo.lib.mp.model.location;

import android.location.Location;

import locationservice.LocationService;
import yo.lib.mp.model.server.LocationInfoServer;

/**
 * Watches the device position through the location service the host gives it. High accuracy is
 * requested and released in pairs; it stays on while any request is open.
 */
public class GeoLocationMonitor {
    private LocationService locationService;
    private int highAccuracyRequests;
    /** The location id of the last position fix, or null when there was none. */
    private String lastLocationId;

    public void setLocationService(LocationService locationService) {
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

    /** Reads the device position from the location service and keeps the id of the place there. */
    public String requestFix() {
        Location position = locationService == null ? null : locationService.getLastLocation();
        if (position != null) {
            lastLocationId = LocationInfoServer.findByPosition(position.getLatitude(), position.getLongitude());
        }
        return lastLocationId;
    }
}
