package locationservice;

import android.content.Context;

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
}
