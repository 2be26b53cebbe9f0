/*
 * Resolves a location id through the location manager and starts a server download of that
 * location's info. The task succeeds only when the resolved id's info is found in
 * LocationInfoCollection at the moment of the check. The landscape id is only stored here for
 * callers to read back.
 */
package model;

import rs.lib.mp.task.Task;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationInfoDownloadTask;
import yo.lib.mp.model.location.ServerLocationInfoRequest;

/**
 * Selects a location for a landscape host: the location's id must resolve and its info must be
 * known; the task fails otherwise. An optional landscape id goes with it.
 */
public class SelectLocationTask extends Task {
    private final Object landscapeHost;
    private final String locationId;
    private String landscapeId;

    public SelectLocationTask(Object landscapeHost, String locationId) {
        this.landscapeHost = landscapeHost;
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    @Override
    protected void doStart() {
        LocationManager manager = YoModel.INSTANCE.getLocationManager();
        String resolved = manager.resolveId(locationId);
        if (resolved != null) {
            LocationInfoDownloadTask download = new LocationInfoDownloadTask(new ServerLocationInfoRequest(resolved));
            download.start();
        }
        // An id that does not resolve and one with no collected info end the same way, with a
        // "location" error naming the id as given.
        if (resolved == null || LocationInfoCollection.get(resolved) == null) {
            errorFinish(new rs.lib.mp.RsError("location", "Location not resolved: " + locationId));
            return;
        }
        done();
    }
}
