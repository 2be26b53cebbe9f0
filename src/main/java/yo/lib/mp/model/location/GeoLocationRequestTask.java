package yo.lib.mp.model.location;

import rs.lib.mp.task.Task;

/**
 * Asks the geo-location monitor for the device's location and finishes with its info, or with
 * none when the monitor has no fix.
 */
public class GeoLocationRequestTask extends Task {
    private final GeoLocationMonitor monitor;
    public boolean fastDetection;
    public long timeoutMs = 30000L;
    public LocationInfo locationInfo;

    public GeoLocationRequestTask(GeoLocationMonitor monitor) {
        this.monitor = monitor;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    @Override
    protected void doStart() {
        String id = monitor.requestFix();
        if (id != null) {
            locationInfo = LocationInfoDownloadTask.require(id);
        }
        done();
    }
}
