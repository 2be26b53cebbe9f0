package app.location;

import yo.lib.mp.model.YoModel;

/** Whether a list of locations is worth offering: the user has picked a location besides home. */
public class LocationsAvailability {

    public static boolean isAvailable() {
        return YoModel.INSTANCE.getLocationManager().getRecentLocation() != null;
    }
}
