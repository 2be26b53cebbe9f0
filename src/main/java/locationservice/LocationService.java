package locationservice;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import locationpermissions.LocationPermissions;

/**
 * The device location provider the geo-location monitor uses, chosen by id in the settings.
 */
public class LocationService {
    public final Context context;
    public final String id;

    public LocationService(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    /** The device's last known position, or null when there is none or access is not granted. */
    public Location getLastLocation() {
        if (!LocationPermissions.INSTANCE.hasLocationAccess()) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }
}
