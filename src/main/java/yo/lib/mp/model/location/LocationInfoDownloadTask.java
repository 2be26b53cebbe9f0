package yo.lib.mp.model.location;

import rs.lib.mp.task.Task;
import yo.lib.mp.model.server.LocationInfoServer;

/** Gets a location's info from the location server and adds it to the collection. */
public class LocationInfoDownloadTask extends Task {
    public final ServerLocationInfoRequest request;
    public LocationInfo info;

    public LocationInfoDownloadTask(ServerLocationInfoRequest request) {
        this.request = request;
    }

    public LocationInfo getInfo() {
        return info;
    }

    @Override
    protected void doStart() {
        info = LocationInfoCollection.get(request.locationId);
        if (info == null) {
            info = new LocationInfo(LocationInfoServer.requestInfo(request.locationId));
            LocationInfoCollection.put(info);
        }
        done();
    }

    /** The info for the id, downloading it now when it is not known yet. */
    static LocationInfo require(String locationId) {
        LocationInfo info = LocationInfoCollection.get(locationId);
        if (info != null) return info;
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest(locationId));
        task.start();
        return task.info;
    }
}
