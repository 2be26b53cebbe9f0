package yo.lib.mp.model.location;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.location.weather.LocationWeather;

/**
 * The location a window shows: an id ("#home" or a server id), what it resolves to, its info and
 * weather. It follows home changes of the manager and landscape changes of its info; each
 * change is dispatched as a DeltaEvent with a LocationDelta.
 */
public class Location {
    public final Signal<Event> onChange = new Signal<>();
    public final LocationWeather weather = new LocationWeather();
    private final LocationManager locationManager;
    private final String clientItem;
    private String id;
    private String resolvedId;
    private LocationInfo info;

    private final EventListener<Event> managerListener;

    private final EventListener<Event> infoListener = e -> {
        LocationDelta delta = new LocationDelta();
        delta.info = true;
        onChange.dispatch(new DeltaEvent("change", delta));
    };

    public Location(LocationManager locationManager, String clientItem) {
        this.locationManager = locationManager;
        this.clientItem = clientItem;
        managerListener = e -> {
            LocationDelta d = (LocationDelta) ((DeltaEvent) e).delta;
            if ((d.home || d.all) && LocationManager.HOME_ID.equals(id)) {
                String resolved = locationManager.resolveId(id);
                if (resolved == null ? resolvedId != null : !resolved.equals(resolvedId)) {
                    LocationDelta delta = new LocationDelta();
                    delta.home = true;
                    update(delta);
                }
            }
        };
        locationManager.onChange.add(managerListener);
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public String getId() {
        return id;
    }

    public String getMainId() {
        return id;
    }

    public String getResolvedId() {
        return resolvedId;
    }

    public String getMainResolvedId() {
        return resolvedId;
    }

    public LocationInfo getInfo() {
        return info;
    }

    public LocationInfo getMainInfo() {
        return info;
    }

    /** Shows the location with this id; the callback runs once its info and weather are there. */
    public void select(String id, Runnable callback) {
        this.id = id;
        LocationDelta delta = new LocationDelta();
        delta.all = true;
        update(delta);
        if (callback != null) callback.run();
    }

    public boolean isGeoLocation() {
        return LocationManager.HOME_ID.equals(id) && locationManager.isGeoLocationEnabled();
    }

    public boolean isMainGeoLocation() {
        return isGeoLocation();
    }

    /** True while the location is not determined yet (no resolved id). */
    public boolean isStubLocation() {
        return resolvedId == null;
    }

    /** The info of the city this location belongs to. */
    public LocationInfo resolveCityInfo() {
        return LocationInfoCollection.get(locationManager.resolveCityId(id));
    }

    /** Sets the landscape of this location. */
    public void mainSelectLandscape(String landscapeId) {
        if (info == null) return;
        info.setLandscapeId(landscapeId);
        info.apply();
    }

    public void dispose() {
        locationManager.onChange.remove(managerListener);
        if (info != null) info.onChange.remove(infoListener);
    }

    private void update(LocationDelta delta) {
        resolvedId = locationManager.resolveId(id);
        if (info != null) info.onChange.remove(infoListener);
        // A location not determined yet has the stub info, and no weather.
        info = resolvedId == null ? LocationInfo.createStub() : LocationInfoDownloadTask.require(resolvedId);
        info.onChange.add(infoListener);
        weather.setLocationInfo(resolvedId == null ? null : info);
        onChange.dispatch(new DeltaEvent("change", delta));
    }
}
