package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import prefs.PrefStore;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.server.LocationInfoServer;

/**
 * The user's locations: the home (a fixed id, or the geo location when that is enabled), the
 * selected location ("#home" or an id) and the recent ones. Ids resolve to server ids whose
 * infos live in LocationInfoCollection. Changes collect until apply(), which saves them and
 * dispatches one DeltaEvent with a LocationDelta on onChange.
 */
public class LocationManager {
    public static final String HOME_ID = "#home";

    /** A location found by detection (geo or IP). */
    public static class DetectedLocation {
        public String locationId;
        public double latitude = Double.NaN;
        public double longitude = Double.NaN;

        public String getLocationId() {
            return locationId;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /** Saves the manager's state; each save runs its write transaction task once. */
    public class Repository {
        private final Task writeTransactionTask = new Task();

        Repository() {
            writeTransactionTask.setName("LocationManager write transaction");
            writeTransactionTask.setRestartAllowed(true);
        }

        public Task getWriteTransactionTask() {
            return writeTransactionTask;
        }

        void write() {
            writeTransactionTask.start();
            PrefStore.setString("location_selected_id", selectedId);
            PrefStore.setString("location_fixed_home_id", fixedHomeId);
            PrefStore.setBoolean("location_geo_enabled", geoLocationEnabled);
            PrefStore.setString("location_recent", String.join(",", recentIds));
            writeTransactionTask.done();
        }
    }

    /** Loads the stored locations and the infos they need. */
    public class LoadTask extends Task {
        /** Runs the function when the load has finished: now, or once it finishes. */
        public void runWhenFinished(Function0<Unit> f) {
            if (isFinished()) {
                f.invoke();
            } else {
                onFinishSignal.once(e -> f.invoke());
            }
        }

        @Override
        protected void doStart() {
            for (String id : new String[]{fixedHomeId, resolveId(selectedId)}) {
                if (id != null) LocationInfoDownloadTask.require(id);
            }
            done();
        }
    }

    public final Signal<Event> onChange = new Signal<>();
    public final Repository repository = new Repository();
    public final LoadTask loadTask = new LoadTask();
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor();
    private final DetectedLocation geoLocationInfo = new DetectedLocation();
    private final List<String> recentIds = new ArrayList<>();
    private String selectedId;
    private String fixedHomeId;
    private boolean geoLocationEnabled;
    private DetectedLocation ipLocationInfo;
    private LocationInfoDownloadTask ipLocationDetectTask;
    private double transientWeatherRadiusMeters;
    private LocationDelta delta;
    private Location selectedLocation;

    public LocationManager() {
        selectedId = PrefStore.getString("location_selected_id", HOME_ID);
        fixedHomeId = PrefStore.getString("location_fixed_home_id", null);
        geoLocationEnabled = PrefStore.getBoolean("location_geo_enabled", false);
        String recent = PrefStore.getString("location_recent", "");
        for (String id : recent.split(",")) {
            if (!id.isEmpty()) recentIds.add(id);
        }
    }

    public GeoLocationMonitor getGeoLocationMonitor() {
        return geoLocationMonitor;
    }

    public DetectedLocation getGeoLocationInfo() {
        return geoLocationInfo;
    }

    /** The selected location; it follows the selection. */
    public Location getSelectedLocation() {
        if (selectedLocation == null) {
            selectedLocation = new Location(this, "selected");
            selectedLocation.select(selectedId, null);
        }
        return selectedLocation;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getFixedHomeId() {
        return fixedHomeId;
    }

    public void setFixedHomeId(String id) {
        if (id == null ? fixedHomeId == null : id.equals(fixedHomeId)) return;
        fixedHomeId = id;
        requireDelta().home = true;
    }

    public boolean isGeoLocationEnabled() {
        return geoLocationEnabled;
    }

    public void setGeoLocationEnabled(boolean value) {
        if (geoLocationEnabled == value) return;
        geoLocationEnabled = value;
        requireDelta().home = true;
    }

    /** The most recent location selected other than home, or null. */
    public String getRecentLocation() {
        return recentIds.isEmpty() ? null : recentIds.get(0);
    }

    public void setTransientWeatherRadiusMeters(double meters) {
        transientWeatherRadiusMeters = meters;
    }

    /** The server id an id stands for: "#home" is the geo location or the fixed home. */
    public String resolveId(String id) {
        if (id == null) return null;
        if (HOME_ID.equals(id)) {
            if (geoLocationEnabled && geoLocationInfo.locationId != null) return geoLocationInfo.locationId;
            return fixedHomeId;
        }
        return LocationId.normalizeId(id);
    }

    /** The city of the location the id stands for (itself when it is a city). */
    public String resolveCityId(String id) {
        String resolved = resolveId(id);
        if (resolved == null) return null;
        LocationInfo info = LocationInfoCollection.get(resolved);
        if (info != null && info.serverInfo.cityId != null) return info.serverInfo.cityId;
        return resolved;
    }

    public String resolveCityIdOrNull(String id) {
        return id == null ? null : resolveCityId(id);
    }

    public void selectLocation(String id) {
        selectLocation(id, HOME_ID.equals(id));
    }

    /** Selects a location; with isHome the selection is "#home". */
    public void selectLocation(String id, boolean isHome) {
        String newId = isHome ? HOME_ID : id;
        if (!isHome) {
            recentIds.remove(newId);
            recentIds.add(0, newId);
        }
        if (newId.equals(selectedId)) return;
        selectedId = newId;
        String resolved = resolveId(newId);
        if (resolved != null) LocationInfoDownloadTask.require(resolved);
        requireDelta().selected = true;
    }

    /** Sets the landscape of the selected location's city. */
    public void mainSelectLandscape(String landscapeId) {
        LocationInfo info = LocationInfoCollection.get(resolveCityId(selectedId));
        if (info == null) return;
        info.setLandscapeId(landscapeId);
        info.apply();
    }

    /**
     * The first location detection has finished. A geo result becomes the home; without one the
     * IP-detected location does.
     */
    public void addFirstAutoDetectedLocation(LocationInfo info) {
        if (info == null && ipLocationInfo != null && ipLocationInfo.locationId != null) {
            info = LocationInfoDownloadTask.require(ipLocationInfo.locationId);
        }
        if (info == null) return;
        setFixedHomeId(info.id);
    }

    public DetectedLocation getIpLocationInfo() {
        return ipLocationInfo;
    }

    public LocationInfoDownloadTask getIpLocationDetectTask() {
        return ipLocationDetectTask;
    }

    public boolean isIpLocationDetectTaskPending() {
        return ipLocationDetectTask != null && !ipLocationDetectTask.isFinished();
    }

    /** Asks the location server where the device's network is. */
    public void startIpLocationDetectTask() {
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest(LocationInfoServer.detectByIp()));
        ipLocationDetectTask = task;
        task.onFinishSignal.once(e -> {
            if (task.info != null) {
                DetectedLocation d = new DetectedLocation();
                d.locationId = task.info.id;
                d.latitude = task.info.serverInfo.latitude;
                d.longitude = task.info.serverInfo.longitude;
                ipLocationInfo = d;
            }
        });
        task.start();
    }

    /** Marks everything changed; the next apply() reports it. */
    public void invalidate() {
        requireDelta().all = true;
    }

    /** Saves the pending changes and dispatches them. */
    public void apply() {
        LocationDelta d = delta;
        if (d == null) return;
        delta = null;
        repository.write();
        if (d.selected && selectedLocation != null) selectedLocation.select(selectedId, null);
        onChange.dispatch(new DeltaEvent("change", d));
    }

    private LocationDelta requireDelta() {
        if (delta == null) delta = new LocationDelta();
        return delta;
    }
}
