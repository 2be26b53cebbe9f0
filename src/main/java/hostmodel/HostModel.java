package hostmodel;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationManager;

/** The host's view of the model: the one location manager of the app. */
public class HostModel {

    public LocationManager getLocationManager() {
        return YoModel.INSTANCE.getLocationManager();
    }

    public LocationManager locationManager() {
        return getLocationManager();
    }

    public LocationManager getLocations() {
        return getLocationManager();
    }

    /** Starts the model once the host has loaded: the selected location is reported. */
    public void start() {
        LocationManager manager = getLocationManager();
        manager.invalidate();
        manager.apply();
    }
}
