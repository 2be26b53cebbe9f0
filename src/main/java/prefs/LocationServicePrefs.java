package prefs;

/** Which location service the geo-location monitor uses. */
public class LocationServicePrefs {

    public static String getServiceId() {
        return PrefStore.getString("location_service_id", "default");
    }
}
